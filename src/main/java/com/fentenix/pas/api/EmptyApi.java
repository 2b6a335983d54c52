/*
 * Declares a class with no members, so nothing here sends any request.
 */
package com.fentenix.pas.api;

public class EmptyApi {

}
