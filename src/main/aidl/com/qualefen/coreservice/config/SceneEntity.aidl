package com.qualefen.coreservice.config;

parcelable SceneEntity;
