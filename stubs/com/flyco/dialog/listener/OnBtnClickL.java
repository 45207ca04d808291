// Stand-in for FlycoDialog's OnBtnClickL (library not served): the click callback of one dialog button.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
	void onBtnClick();
}
