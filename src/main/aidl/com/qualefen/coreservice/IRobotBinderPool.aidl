package com.qualefen.coreservice;

/** The core service's binder pool: each API asks it for its own binder by code. */
interface IRobotBinderPool {
    IBinder queryBinder(int code, String pkgName);
}
