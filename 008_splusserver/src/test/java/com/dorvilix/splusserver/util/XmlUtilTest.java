/*
 * Feeds one hand-written job document to XmlUtil.unmarshalSplusDataResult and checks that its
 * attributes, CDATA elements and nested return value land on the matching SplusDataResult
 * properties.
 */
package com.dorvilix.splusserver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.Vector;

import org.junit.Test;

public class XmlUtilTest
{
  /** A failed job as the server writes it: text output and error kept verbatim from their CDATA. */
  @Test
  public void parsesJobWithTextOutputAndError() throws Exception
  {
    String xml = "<SplusDataResult jobId=\"7\" status=\"-1\" createdBy=\"test\" hasError=\"true\""
                 + " hasTextOutput=\"true\" hasWarnings=\"false\" hasReturnValue=\"true\">"
                 + "<SplusCode><![CDATA[print(1:2); stop(\"boom\")]]></SplusCode>"
                 + "<SplusTextOutput><![CDATA[  [1] 1 2\n]]></SplusTextOutput>"
                 + "<SplusError><![CDATA[boom <here>]]></SplusError>"
                 + "<SplusReturnValue><Splus><Vector name=\"\" type=\"integer\"><Item>1</Item><Item>2</Item>"
                 + "</Vector></Splus></SplusReturnValue></SplusDataResult>";
    SplusDataResult job = XmlUtil.unmarshalSplusDataResult( xml );
    assertEquals( "7", job.getJobId() );
    // The code "-1" in the status attribute maps to Failed.
    assertEquals( SplusStatus.Failed, job.getStatus() );
    assertEquals( "print(1:2); stop(\"boom\")", job.getCode() );
    assertEquals( "  [1] 1 2\n", job.getTextOutput() );
    // The angle brackets inside CDATA come back as text and are not parsed as an element.
    assertEquals( "boom <here>", job.getError() );
    assertTrue( job.hasReturnValue() );
    Vector v = job.getReturnValue().getSplusValue().getVectors().get( 0 );
    assertEquals( "integer", v.getType() );
    // Two Item elements give a vector length of 2.
    assertEquals( Integer.valueOf( 2 ), v.getLength() );
  }
}
