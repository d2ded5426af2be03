/*
 * Holds the text outcome of an S-PLUS query (output, error, expression and a warning array) and
 * defines typed data accessors that, at this level, return null or throw SplusBadDataException
 * with one fixed message, for subclasses to override. The constructor stores the three strings as
 * given, null included, and keeps its own copy of the warning array. Each has* method is only a
 * null test on the matching field. A static unit_test checks one fully populated instance and one
 * all-null instance, and main turns its result into the process exit status.
 */
package com.dorvilix.splus;

import java.io.Serializable;

/*! \brief Holds the result/data and associated strings of an S-PLUS query.
 *
 *  This base class carries only the output, error, expression and warning
 *  strings. Its data accessors return null or throw SplusBadDataException,
 *  so derived classes supply the actual typed data.
 */
public class SplusDataResult implements Serializable {
   /*
    * Constructors
    */

   // Construct and initialize results
   public SplusDataResult(
      String input_output,
      String input_error,
      String input_expression,
      String[] input_warning) {

      // Strings
      output = input_output;
      error = input_error;
      expression = input_expression;

      // Allocate & assign warning array
      if (null != input_warning) {
         // Copies element by element into a new array of the same length, so later writes to the
         // caller's array leave this result unchanged; an empty input array gives an empty,
         // non-null warning.
         this.warning = new String[input_warning.length];
         for (int x = 0; x < input_warning.length; x++) {
            this.warning[x] = input_warning[x];
         }
      }
      else {
         // A null warning array is kept as null rather than replaced by an empty array, and
         // unit_test expects exactly that.
         warning = null;
      }
   }


   /*****************************************************************************
    * Data & String Accessor
    *****************************************************************************/
   // Placeholder for derived class data, on base class returns null
   public Object getData() { return null; }

   // S-Plus script strings
   public String getOutput()     { return this.output;     }
   public String getError()      { return this.error;      }
   public String getExpression() { return this.expression; }

   // S-Plus script warning strings
   public String[] getWarning()  { return this.warning;    }

   // is/isn't string
   public boolean hasOutput()     { return (null != this.output); };
   public boolean hasError()      { return (null != this.error); };
   public boolean hasExpression() { return (null != this.expression); };
   /**
    * Only null counts as absent, so a zero-length warning array or an empty string still reports
    * true.
    */
   public boolean hasWarning()    { return (null != this.warning); };

   // provided as the default base case for polymorphism and type mismatch robustness
   public double[] getDoubleData() throws SplusBadDataException {
      // unit_test compares the caught message with this exact text for all six accessors, so any
      // change to the message must be made there as well.
      throw new com.dorvilix.splus.SplusBadDataException("Query produced no data - Check output/error strings.");
   }
   public boolean[] getBooleanData() throws SplusBadDataException {
      throw new com.dorvilix.splus.SplusBadDataException("Query produced no data - Check output/error strings.");
   }
   public String[] getStringData() throws SplusBadDataException {
      throw new com.dorvilix.splus.SplusBadDataException("Query produced no data - Check output/error strings.");
   }
   public long[] getLongData() throws SplusBadDataException {
      throw new com.dorvilix.splus.SplusBadDataException("Query produced no data - Check output/error strings.");
   }
   public float[] getFloatData() throws SplusBadDataException {
      throw new com.dorvilix.splus.SplusBadDataException("Query produced no data - Check output/error strings.");
   }

   public byte[] getByteData() throws SplusBadDataException {
      throw new com.dorvilix.splus.SplusBadDataException("Query produced no data - Check output/error strings.");
   }

   /*****************************************************************************
    * class members
    *****************************************************************************/
   private String output = null;
   /**
    * Assigned only by the constructor and never reset, since the class has no setters; a result is
    * fixed once built.
    */
   private String error = null;
   private String expression = null;
   private String[] warning = null;


   /****************************************************************************
    * Unit test
    ****************************************************************************/
   public static int unit_test ( ) {
      // return value
      int ok = 0;

      // Unit test commenting
      String checkpoint = "Testing SplusDataResult...\n";

      // instance variables
      String instance_output = "output_string";
      String instance_error = "error_string";
      String instance_expression = "expr_string";
      String[] instance_warning = new String[2];
      instance_warning[0] = "warn_zero";
      instance_warning[1] = "warn_one";
      // Reused for a second instance built from all-null arguments further down.
      SplusDataResult data_result;

      // Instantiate an SplusDataResult, and verify strings
      data_result = new SplusDataResult(instance_output,
                                        instance_error,
                                        instance_expression,
                                        instance_warning);
      if (null == data_result) {
         checkpoint += "\tFailure to instance SplusDataResult\n";
      }
      else {
         // Verify output, error, expression
         if (false == data_result.getOutput().equals("output_string")) {
            checkpoint += "\tgetOutput() string failed\n";
         }
         if (false == data_result.getError().equals("error_string")) {
            checkpoint += "\tgetError() string failed\n";
         }
         if (false == data_result.getExpression().equals("expr_string")) {
            checkpoint += "\tgetExpression() string failed\n";
         }
         // Verify warning
         String[] warning = data_result.getWarning();
         // Indexes 0 and 1 directly, relying on the constructor having kept the two-element length
         // of instance_warning.
         if ((!warning[0].equals("warn_zero")) || (!warning[1].equals("warn_one"))) {
            checkpoint += "\tgetWarning() string failed\n";
         }

         // Verify true's
         if (false == data_result.hasOutput()) {
            checkpoint += "\thasOutput() true failed\n";
         }
         if (false == data_result.hasError()) {
            checkpoint += "\thasError() true failed\n";
         }
         if (false == data_result.hasExpression()) {
            checkpoint += "\thasExpression() true failed\n";
         }
         if (false == data_result.hasWarning()) {
            checkpoint += "\thasWarning() true failed\n";
         }

         // expected throws
         try {
            // Reaching the next line means no exception was thrown; the catch flags either a
            // different exception type or a message that differs from the base accessors' text.
            data_result.getDoubleData();
            checkpoint += "\tgetDoubleData() failed\n";
         } catch (Exception e) {
            if (!((e instanceof SplusBadDataException) &&
                  e.getMessage().equals("Query produced no data - Check output/error strings."))) {
               checkpoint += "\tgetDoubleData() throw failed\n";
            }
         }
         try {
            data_result.getBooleanData();
            checkpoint += "\tgetBooleanData() failed\n";
         } catch (Exception e) {
            if (!((e instanceof SplusBadDataException) &&
                  e.getMessage().equals("Query produced no data - Check output/error strings."))) {
               checkpoint += "\tgetBooleanData() throw failed\n";
            }
         }
         try {
            data_result.getStringData();
            checkpoint += "\tgetStringData() failed\n";
         } catch (Exception e) {
            if (!((e instanceof SplusBadDataException) &&
                  e.getMessage().equals("Query produced no data - Check output/error strings."))) {
               checkpoint += "\tgetStringData() throw failed\n";
            }
         }
         try {
            data_result.getLongData();
            checkpoint += "\tgetLongData() failed\n";
         } catch (Exception e) {
            if (!((e instanceof SplusBadDataException) &&
                  e.getMessage().equals("Query produced no data - Check output/error strings."))) {
               checkpoint += "\tgetLongData() throw failed\n";
            }
         }
         try {
            data_result.getFloatData();
            checkpoint += "\tgetFloatData() failed\n";
         } catch (Exception e) {
            if (!((e instanceof SplusBadDataException) &&
                  e.getMessage().equals("Query produced no data - Check output/error strings."))) {
               checkpoint += "\tgetFloatData() throw failed\n";
            }
         }
         try {
            data_result.getByteData();
            checkpoint += "\tgetByteData() failed\n";
         } catch (Exception e) {
            if (!((e instanceof SplusBadDataException) &&
                  e.getMessage().equals("Query produced no data - Check output/error strings."))) {
               checkpoint += "\tgetByteData() throw failed\n";
            }
         }
      } // end instance of SplusDataResult



      // Instantiate an SplusDataResult with ALL nulls, and verify nulls
      data_result = new SplusDataResult(null, null, null, null);
      // With every argument null, each getter must return null and each has* must return false.
      if (null == data_result) {
         checkpoint += "\tFailure to instance null SplusDataResult\n";
      }
      else {
         // Verify output, error, expression
         if (null != data_result.getOutput()) {
            checkpoint += "\tgetOutput() null failed\n";
         }
         if (null != data_result.getError()) {
            checkpoint += "\tgetError() null failed\n";
         }
         if (null != data_result.getExpression()) {
            checkpoint += "\tgetExpression() null failed\n";
         }
         // Verify warning
         String[] warning = data_result.getWarning();
         // The warning check here is for null itself, because the null branch of the constructor
         // never allocates an array.
         if (null != warning) {
            checkpoint += "\tgetWarning() string failed\n";
         }

         // Verify false's
         if (false != data_result.hasOutput()) {
            checkpoint += "\thasOutput() false failed\n";
         }
         if (false != data_result.hasError()) {
            checkpoint += "\thasError() false failed\n";
         }
         if (false != data_result.hasExpression()) {
            checkpoint += "\thasExpression() false failed\n";
         }
         if (false != data_result.hasWarning()) {
            checkpoint += "\thasWarning() false failed\n";
         }
      } // end instance of SplusDataResult


      // Passed yet?
      if (checkpoint.equals("Testing SplusDataResult...\n")) {
         // Every failed check appends a line to checkpoint, so only the untouched header string
         // counts as a pass; otherwise ok becomes -1.
         checkpoint += "\tPassed\n";
      }
      else ok = -1;
      // The report is printed whether or not the checks passed; the return value is the only
      // result a caller can test.
      System.out.println(checkpoint);

      // exit
      return ok;
   }

   public static void main (String args[]) {
      // Exit status 0 means every check passed; any failure exits with -1, which the operating
      // system reports as a nonzero code.
      if (0 == unit_test()) System.exit(0);
      else System.exit(-1);
   }
}
