package alveVio.ui;

import common.SynthModel;

/**
 * The tree of a DX7 document: its voices and performances.
 */
public class DxModel extends SynthModel {
}
