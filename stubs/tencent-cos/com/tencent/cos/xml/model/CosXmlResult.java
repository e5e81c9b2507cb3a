// Stand-in for Tencent COS's CosXmlResult (not served by Maven Central).
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
