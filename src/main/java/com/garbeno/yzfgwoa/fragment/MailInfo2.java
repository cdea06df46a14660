/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.garbeno.yzfgwoa.fragment;

public class MailInfo2 {

}
