/*
 * Builds an outgoing dump of the system settings, filling its body through the settings' own write
 * method.
 */
package sysex;

import model.system.SystemData;

import java.io.IOException;

/**
 * The system settings.
 */
public class SystemDataMessage extends DumpMessage {
  public SystemDataMessage(SystemData system, int device) throws IOException {
    super(device, 0x7a, "LM  8101SY", system.getName(), 0, 0, 0, bytes(system::write), 0);
  }
}
