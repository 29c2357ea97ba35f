/*
 * Message kinds a dump reader reports, including invalid and end-of-file results.
 */
package dumpfile;

public enum MessageKind {
  MSDS_DUMP_HEADER_MESSAGE,
  MSDS_DUMP_PACKET_MESSAGE,
  SY99_LM0040SA_MESSAGE,
  INVALID_MESSAGE,
  END_OF_FILE;
}
