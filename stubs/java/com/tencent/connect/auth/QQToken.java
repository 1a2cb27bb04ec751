// Stand-in for the Tencent QQ SDK (not served by any registry): inert, QQ counts as not installed.
package com.tencent.connect.auth;

public class QQToken {
}
