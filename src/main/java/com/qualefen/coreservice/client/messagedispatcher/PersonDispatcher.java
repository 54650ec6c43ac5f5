/*
 * Keeps one process-wide binder callback that turns personChanged calls into handler messages
 * wrapping the current PersonListener.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.person.PersonListener;
import com.qualefen.coreservice.listener.IPersonListener;

public class PersonDispatcher extends IPersonListener.Stub {
    private static PersonDispatcher mPersonDispatcher;
    private PersonListener mListener;
    private DispatchHandler mDispatchHandler;

    private PersonDispatcher(DispatchHandler handler, PersonListener listener) {
        mDispatchHandler = handler;
        mListener = listener;
    }

    private void changeListener(PersonListener listener) {
        mListener = listener;
    }

    /**
     * Synchronized so that two first calls cannot build two instances. Later calls only swap the
     * listener, so the handler from the very first call stays in use.
     */
    static synchronized PersonDispatcher obtain(DispatchHandler handler, PersonListener listener) {
        if (mPersonDispatcher == null) {
            mPersonDispatcher = new PersonDispatcher(handler, listener);
        } else {
            mPersonDispatcher.changeListener(listener);
        }

        return mPersonDispatcher;
    }

    @Override
    public void personChanged() {
        // Local copies make the null check and the use see the same values even if obtain swaps
        // the listener in between. The message is posted with code 5.
        PersonListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(5,
                    new PersonMessage(listener)));
        }
    }

}
