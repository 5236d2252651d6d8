/*
 * Has no fields; JsonParser.parseUpdateUser returns a new instance of it.
 */
package com.melnovan.chumenla.cbean;

public class UpdateUserCInfo {
}
