/*
 * Queued text playback event that replays one TextListener callback, chosen by a type code, when
 * the handler runs it.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.listener.TextListener;

class TextMessage implements IMsgHandle {
    static final int TYPE_START = 1;
    static final int TYPE_STOP = 2;
    static final int TYPE_ERROR = 3;
    static final int TYPE_COMPLETE = 4;
    private TextListener mListener;
    private int mType;

    TextMessage(int type, TextListener listener) {
        mType = type;
        mListener = listener;
    }

    @Override
    public void handleMessage() {
        // Codes other than 1 to 4 match no case and are dropped. Each message is built fresh for
        // each event and is not pooled.
        switch (mType) {
            case TYPE_START : mListener.onStart();break;
            case TYPE_STOP : mListener.onStop();break;
            case TYPE_ERROR : mListener.onError();break;
            case TYPE_COMPLETE : mListener.onComplete();break;
        }
    }
}
