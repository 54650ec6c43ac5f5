package com.qualefen.coreservice;

/** The callback a hardware service gets with IHWService.startInspect; nothing calls into it yet. */
interface IInspectCallBack {
}
