package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * Is told the answer to a confirm box it asked.
 */
public interface IConfirmCallBack {

	void confirmCallBack(MessageBoxClosedEvent evt);
}
