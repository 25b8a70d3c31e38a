/*
 * Empty class that LoginPathChooseActivity subscribes to on EventBus to close itself.
 */
package com.synolix.walkingmoney.modules.login

class LoginEvent
