package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of an S value returned by a job: the vectors it is made of.
 */
public class Splus implements Serializable
{
  private static final long serialVersionUID = 1L;
  private List<Vector> mVectors = new ArrayList<Vector>();

  public List<Vector> getVectors()
  {
    return mVectors;
  }

  public void setVectors( final List<Vector> vectors )
  {
    mVectors = vectors;
  }
}
