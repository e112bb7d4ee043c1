package com.nortaro.seqshared.model.analysis.sample;

import java.io.IOException;
import java.util.HashMap;

/**
 * Falls back to a local tag map when the calculated sample data has no value.
 */
public class ExtendedSampleData extends CalculatedSampleData {
   /***
    * additional key-value pairs tracked beside the calculated sample data
    */
   protected HashMap tags;
   
   /***
    * Creates the sample data for the given location
    * @param aLocation
    * @param calculatedTagFactory
    * @throws IOException
    */
   public ExtendedSampleData(String aLocation, ICalculatedTagFactory calculatedTagFactory) throws IOException {
      super(aLocation, calculatedTagFactory);
   }
   
   /***
    * checks existance of any tags
    * @param aTagname
    */
   public boolean hasValue(String aTagname) {
      // Values from the parent class take priority over the local map.
      boolean hasValue = super.hasValue(aTagname);
      
      if (hasValue) return true;
      
      // The map is created on first lookup, so tags may be null until then.
      lazyTags();
      if (tags.containsKey(aTagname)) return true;
      
      return false;
   }
   
   /***
    * overriddent method in order to allow for arbitrary key-value pairs to be tracked
    * @param aTagName
    * @param aTagClass
    * @return value as an object
    */
   public Object getValue(String aTagName, Class aTagClass) {
      Object cv = super.getValue(aTagName, aTagClass);
      
      if (cv != null) return cv;
      
      lazyTags();
      
      if (!tags.containsKey(aTagName)) return null;
      
      cv = tags.get(aTagName);
      
      // A stored value of another class gives null rather than a cast failure.
      if (aTagClass.isInstance(cv))
      {
          return cv;
      }
     
      return null;
   }
   
   /***
    * verify that tag data exists and has been initialized
    */
   private void lazyTags() {
      if (tags == null) tags = new HashMap();
   }
}
