package com.dorvilix.splusserver.util;

import java.io.Serializable;

/**
 * What WhoAmIDispenser keeps per thread for a server request.
 */
public class ContextInfo implements Serializable
{
  private static final long serialVersionUID = ISerializableIds.CONTEXT_INFO;
}
