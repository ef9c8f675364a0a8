/*
 * Declares only a listener type for a share's outcome, cancelled or succeeded.
 */
package com.zallelin.nologin.customview;

public class ShareDialog {

	public interface shareFinishListener {
		void shareCancel();

		void shareSuccess();
	}
}
