/*
 * Central table of serialVersionUID values for the types exchanged between client and server;
 * classes such as PropertiesBean take their ID from here, and changing a value stops older
 * serialized objects from deserializing.
 */
package com.dorvilix.splusserver.util;

/**
 * Interface containing the Serializable UID's of the classes that are passed back
 * and forth between the client and server.
 *  
 */
public interface ISerializableIds {
    public static final long ANALYTIC_SERIALIZABLE = 5001;
    public static final long ATTRIBUTE_SERIALIZABLE = 5002;
    public static final long PARAMETER_SERIALIZABLE = 5003;
    public static final long OUTPUT_SERIALIZABLE = 5004;
    public static final long FILEOUTPUT_SERIALIZABLE = 5005;
    public static final long PERSISTOUTPUT_SERIALIZABLE = 5006;
    public static final long VALUE_SERIALIZABLE = 5007;
    public static final long TABLECONTROL_SERIALIZABLE = 5008;
    public static final long HEADER_SERIALIZABLE = 5009;
    public static final long ROW_SERIALIZABLE = 5010;
    public static final long DATA_SERIALIZABLE = 5011;
    public static final long SIMPLECONTROL_SERIALIZABLE = 5012;
    public static final long API_EXCEPTION_SERIALIZABLE = 5013;
    public static final long NODE_SERIALIZABLE = 5014;
    public static final long RUNSTATUS_SERIALIZABLE = 5015;
    
    /**
     * The 5101 to 5105 block is not in declaration order, because the two API IDs below take 5101
     * and 5102, so a new ID must be checked against every value in this interface, not just its
     * neighbours.
     */
    public static final long CONTEXT_INFO = 5103;
    
    public static final long PROPERTIES_BEAN = 5104;
    public static final long CLIENT_STORAGE = 5105;

    public static final long ANALYTIC_API_SERIALIZABLE = 5101;
    public static final long COMMAND_API_SERIALIZABLE = 5102;

}
