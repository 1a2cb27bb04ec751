// Stand-in for the Tencent QQ SDK (not served by any registry): inert, QQ counts as not installed.
package com.tencent.tauth;

public class UiError {
}
