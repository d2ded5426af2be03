package com.dorvilix.splus;

import java.io.Serializable;

/**
 * Encapsulates the types of events that can occur within
 * the SplusWinSession.
 */
public class SplusWinSessionEvent implements Serializable
{
    /** Parsing failed */
    public static final int PARSE_FAIL = 999;

    /** Nothing was parsed */
    public static final int PARSE_NOTHING = 1000;

    /** A parse error occurred */
    public static final int PARSE_ERROR = 1001;

    /** A complete command has been received */
    public static final int PARSE_COMPLETE = 1002;

    /** An incomplete command has been received */
    public static final int PARSE_INCOMPLETE = 1003;

    /** A complete, but continuation, string has been received */
    public static final int PARSE_CONTINSTR= 1004;

    /** Evaluation has begun */
    public static final int BEGIN_EVAL = 1;

    /** Evaluation has ended */
    public static final int END_EVAL = 2;

    /** Process has sent text output to the session */
    public static final int SENDING_TEXT_OUTPUT = 10;

    /** The process is requesting text input */
    public static final int WAITING_FOR_TEXT_INPUT = 21;

    /** Text input has been received */
    public static final int RECEIVED_TEXT_INPUT = 22;

    /** A quit has been requested */
    public static final int QUIT_REQUESTED = 31;

    /** The quit has been performed */
    public static final int QUIT_PERFORMED = 32;

    /** The type of the event */
    private int m_eventType = 0;

    /**
     * Construct the event.
     *
     * @param event The event type.
     */
    public SplusWinSessionEvent( int event )
    {
        // Any int is accepted. The event type is never checked against the constants above.
        m_eventType = event;
    }

    /**
     * @return The type of the event.
     */
    public int getType()
    {
        return m_eventType;
    }

    /**
     * @return The message text for this session event.
     */
    public String getMessage()
    {
        String message = "";

        // Parse codes (999 to 1004) and process codes (1 to 32) do not overlap, so one switch on a
        // single int can tell every type apart.
        switch( m_eventType )
        {
        case BEGIN_EVAL:
            message = "BEGIN EVAL";
            break;

        case END_EVAL:
            message = "END EVAL";
            break;

        case SENDING_TEXT_OUTPUT:
            message = "SENDING TEXT OUTPUT";
            break;

        case WAITING_FOR_TEXT_INPUT:
            message = "WAITING FOR TEXT INPUT";
            break;

        case RECEIVED_TEXT_INPUT:
            message = "RECEIVED TEXT INPUT";
            break;

        case QUIT_REQUESTED:
            message = "QUIT REQUESTED";
            break;

        case QUIT_PERFORMED:
            message = "QUIT PERFORMED";
            break;

        case PARSE_FAIL:
            message = "PARSE FAIL";
            break;

        case PARSE_NOTHING:
            message = "PARSE NOTHING";
            break;

        case PARSE_ERROR:
            message = "PARSE ERROR";
            break;

        case PARSE_COMPLETE:
            message = "PARSE COMPLETE";
            break;

        case PARSE_INCOMPLETE:
            message = "PARSE INCOMPLETE";
            break;

        // The message spells out CONTINUE STRING, unlike the constant's name.
        case PARSE_CONTINSTR:
            message = "PARSE CONTINUE STRING";
            break;

        // Any value outside the defined constants, such as 0 or 3, reports UNKNOWN EVENT TYPE
        // rather than failing.
        default:
            message = "UNKNOWN EVENT TYPE";
            break;
        }

        return message;
    }
}
