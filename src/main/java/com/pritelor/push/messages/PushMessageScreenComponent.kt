package com.pritelor.push.messages

import com.pritelor.screen.ScreenComponent

/**
 * The screen of one rich push message ("/richpushmessage", the message id as the nav's serial).
 */
interface PushMessageScreenComponent : ScreenComponent
