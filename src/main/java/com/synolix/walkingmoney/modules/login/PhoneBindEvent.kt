/*
 * Empty class with no fields, so an instance carries only its type.
 */
package com.synolix.walkingmoney.modules.login

class PhoneBindEvent {

}
