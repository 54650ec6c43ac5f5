package com.qualefen.coreservice.client.speech;

import com.qualefen.coreservice.ISkillServerCheckListener;

/**
 * Hears the result of the speech service's server check; registered with
 * SkillApi.registerServerCheck. Calls arrive on a binder thread.
 */
public abstract class SkillServerCheckListener extends ISkillServerCheckListener.Stub {
}
