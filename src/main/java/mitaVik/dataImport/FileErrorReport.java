package mitaVik.dataImport;

/**
 * Shows how many files failed, in the status label of the import.
 */
class FileErrorReport implements Runnable {
  private final SyBatchImportResult result;
  private final int errors;
  private final int files;

  FileErrorReport(SyBatchImportResult result, int errors, int files) {
    this.result = result;
    this.errors = errors;
    this.files = files;
  }

  @Override
  public void run() {
    result.importStatusLabel.setText(errors + " of " + files + " files failed");
  }
}
