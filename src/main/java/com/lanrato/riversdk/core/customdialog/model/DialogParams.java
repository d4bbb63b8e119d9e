/*
 * Groups the four parts of a custom dialog into one object, which is filled through setters and
 * handed over as a whole.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * Everything a CustomDialog shows: title, content, confirm button and an optional cancel button
 * (the cancel button is shown only when its params are set).
 */
public class DialogParams {

    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * Setters keep references, not copies, so changing a params object after setting it changes
     * what is read from here.
     */
    private BtnParams confirmBtnParams;
    /**
     * Stays null until setCancelBtnParams is called; a dialog without a cancel button is described
     * by leaving it so.
     */
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public void setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public void setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public void setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    public void setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
    }
}
