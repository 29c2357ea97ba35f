package mitaVik.dataImport;

/**
 * The control settings converted voices get when defaults are applied: the pitch control's lower
 * limit and the filter control's upper limit.
 */
class ControlDefaults {
  static byte lowLimit() {
    return 0;
  }

  static byte highLimit() {
    return 127;
  }
}
