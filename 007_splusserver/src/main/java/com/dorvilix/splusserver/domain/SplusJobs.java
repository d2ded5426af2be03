/*
 * Holds a serializable list of job results that starts empty; setJobs swaps in the given list, so
 * passing null makes getJobs return null.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SplusJobs implements Serializable
{
  private static final long serialVersionUID = 1L;
  private List<SplusDataResult> mJobs = new ArrayList<SplusDataResult>();

  public List<SplusDataResult> getJobs()
  {
    return mJobs;
  }

  public void setJobs(final List<SplusDataResult> jobs)
  {
    mJobs = jobs;
  }
}
