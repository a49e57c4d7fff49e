/*
 * Callbacks that DownLoadTaskNew delivers on the main thread for progress and completion.
 */
package com.seldenix.ssp.ad.imageloader;

import com.seldenix.ssp.ad.base.BaseAdLoader;

public interface OnProgressListener {
  void updateProgress(int max, int progress, BaseAdLoader adImpl);
  void downloadFinish(BaseAdLoader adImpl);
}
