package com.qualefen.coreservice.config;

parcelable ServiceConfig;
