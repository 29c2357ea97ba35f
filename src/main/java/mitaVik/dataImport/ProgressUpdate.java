package mitaVik.dataImport;

/**
 * Shows the entry being imported and how far the file is done.
 */
class ProgressUpdate implements Runnable {
  private final SyBatchImportResult result;
  private final String name;
  private final int completed;
  private final int total;

  ProgressUpdate(SyBatchImportResult result, String name, int completed, int total) {
    this.result = result;
    this.name = name;
    this.completed = completed;
    this.total = total;
  }

  @Override
  public void run() {
    result.importStatusLabel.setText(name);
    result.progressBar.setMaximum(total);
    result.progressBar.setValue(completed);
  }
}
