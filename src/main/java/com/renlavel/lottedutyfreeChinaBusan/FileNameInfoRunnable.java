package com.renlavel.lottedutyfreeChinaBusan;

class FileNameInfoRunnable implements Runnable {
    final WebViewActivity activity;
    final String fileName;

    FileNameInfoRunnable(WebViewActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Escape the name so it stays inside the quoted JavaScript string
        String escaped = String.valueOf(this.fileName).replace("\\", "\\\\").replace("'", "\\'");
        this.activity.webView.loadUrl("javascript:getFileNameInfo('" + escaped + "')");
    }
}
