/*
 * Declares one empty static method; calling it does nothing.
 */
package com.lansadex.binarygateway;

public class SampleJava
{
    public static void sampleMethod()
    {
    }
}
