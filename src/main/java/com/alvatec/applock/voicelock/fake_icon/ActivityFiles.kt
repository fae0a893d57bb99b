/*
 * Declares the class ActivityFiles, which has no body, parameters or members.
 */
package com.alvatec.applock.voicelock.fake_icon

class ActivityFiles
