/*
 * Supplies derived sample tags by name through one static instance that maps six names to
 * calculators, each computing its value from an ISampleData. Model comes from instrument tags.
 * Polymer and chemistry come from parsing the PDMF1 mobility file name. The scan count is the
 * length of DATA9, and voltage and temperature are the median nonzero reading of tags found by
 * their description. Callers test a name with hasValue, fetch its calculator with getTag, then
 * call getValue; every calculator reports shouldCache false, so each call recomputes.
 */
package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.io.abif.tags.MobFileNameParser;
import com.nortaro.seqshared.io.abif.tags.TagDirEntry;
import com.nortaro.seqshared.io.abif.tags.TagDirectory;

import java.util.Arrays;
import java.util.HashMap;

class CoreTagFactory implements ICalculatedTagFactory {

    static CoreTagFactory instance;
    /**
     * Raw map from tag name to calculator, filled by createTags; getTag casts each entry back to
     * ICalculatedTag.
     */
    public HashMap tags;

    CoreTagFactory() {
        createTags();
    }

    private void createTags() {
        tags = new HashMap();
        tags.put("chemistry", chemistryCalculator);
        tags.put("model", modelCalculator);
        tags.put("polymer", polymerCalculator);
        tags.put("voltage", voltageCalculator);
        tags.put("temperature", temperatureCalculator);
        tags.put("numAnalyzedScans", numAnalyzedScansCalculator);
     }

    public boolean hasValue(String tagName) {
        return tags.containsKey(tagName);
    }
    /**
     * Returns null for any name not in the map, so check hasValue first.
     */
    public ICalculatedTag getTag(String tagName) {
        return (ICalculatedTag)tags.get(tagName);
    }

    /**
     * Returns the median of the nonzero entries. With an even count the upper middle is taken:
     * {0,4,2,8,6} keeps 2,4,6,8 and returns 6. With no nonzero value it returns 0.
     */
    private static int getMedianNonZero(int[] values) {
        int[] nonZeroValues = new int[values.length];
        int j = 0;
        for(int i = 0; i < values.length; i++) {
            if( values[i] != 0 ) {
                nonZeroValues[j++] = values[i];
            }
        }
        // Trims to the j nonzero entries before sorting, so zeros cannot shift the middle.
        int[] values2 = new int[j];
        System.arraycopy(nonZeroValues, 0, values2, 0, j);
        Arrays.sort(values2);
        int middle = values2.length / 2;
        // The j == 0 test matters because reading values2[0] from an empty array would throw.
        return j == 0 ? 0 : values2[middle];
    }

    static private ICalculatedTag modelCalculator = new ParsedMobFileTag() {
        protected String getMobValue(ISampleData data) {
            //
            // The instrument scheme is to read the instrument type tag if present
            // and use it for the model tag.
            //
            if (data.hasValue("HCFG3")){
                String instrumentName = (String)data.getValue("HCFG3", String.class);
                if (instrumentName != null)
                    return instrumentName;            }
            // If we did not have the instrument name then use the old style instrument
            // name following the mobility file convention
            return (String)data.getValue("MODL1", String.class);
        }
    };
    /**
     * Polymer and chemistry ignore their argument and read the parser field, which the base
     * getValue builds from PDMF1 just before calling them.
     */
    static private ICalculatedTag polymerCalculator = new ParsedMobFileTag() {
        protected String getMobValue(ISampleData data) {
            return parser.getPolymer();
        }
    };
    static private ICalculatedTag chemistryCalculator = new ParsedMobFileTag() {
        protected String getMobValue(ISampleData data) {
            return parser.getChemistry();
        }
    };
    static private ICalculatedTag numAnalyzedScansCalculator = new ICalculatedTag() {
        public Object getValue(ISampleData data) {
            // The result is only the count of DATA9 entries, not their values; Integer.MIN_VALUE
            // marks an absent tag.
            int[] values = data.getIntValues("DATA9");
            if( values == null ) {
                return new Integer(Integer.MIN_VALUE);
            }
            return new Integer(values.length);
        }
        public Class getValueClass() {
            return Integer.class;
        }
        public boolean shouldCache() {
            return false;
        }
    };

    static private ICalculatedTag voltageCalculator = new ICalculatedTag() {
        public Object getValue(ISampleData data) {
            double result = 0;
            // The tag is found by its description text, and its name is then used as the key into
            // the sample data.
            TagDirEntry voltTag = TagDirectory.getTagFromDescription
                    ("Voltage, measured (volts/10)");

            int[] values = null;
            String modelNumber =
                    (String)modelCalculator.getValue(data);
            // Only the lookup is guarded. A failure there, or a missing tag, returns
            // Integer.MIN_VALUE, while getMedianNonZero runs outside the try.
            try {
                values = data.getIntValues(voltTag.getName());
            } catch(Exception ex) {
                return new Integer( Integer.MIN_VALUE );
            }
            if( values == null ) {
                return new Integer( Integer.MIN_VALUE );
            }
            // Scaling by model: 3730 multiplies by 10, so a median of 150 gives 1500. A model
            // containing 3100 multiplies readings up to 20 by 1000 and larger ones by 100, so 12
            // gives 12000 and 150 gives 15000. 3700 uses the same scheme with 15 as the threshold,
            // and any other model keeps the median.
            result = getMedianNonZero(values);

            // correct voltage
            if( modelNumber.equals("3730") ) result = result * 10;
            else if( modelNumber.indexOf("3100") >= 0 )
                result = result <= 20 ? result*1000 : result*100;
            else if( modelNumber.equals("3700") )
                result = result <= 15 ? result*1000 : result*100;

            // Math.round yields a long, which is narrowed to int for the Integer result.
            return new Integer( (int)Math.round(result) );
        }
        public Class getValueClass() {
            return Integer.class;
        }
        public boolean shouldCache() {
            return false;
        }
    };

    static private ICalculatedTag temperatureCalculator = new ICalculatedTag() {
        public Object getValue(ISampleData data) {
            int result = 0;
            TagDirEntry tempTag = TagDirectory.getTagFromDescription
                    ("Temperature, measured (degrees C)");

            int[] values = null;
            // As with voltage, a failed lookup or a missing tag returns Integer.MIN_VALUE. The
            // median is returned without any model scaling.
            try {
                values = data.getIntValues(tempTag.getName());
            } catch(Exception ex) {
                return new Integer( Integer.MIN_VALUE );
            }
            if( values == null ) {
                return new Integer( Integer.MIN_VALUE );
            }
            // Temperature stays as the raw median: readings {0,40,42,41} keep 40,41,42 and give
            // 41.
            result = getMedianNonZero(values);
            return new Integer( result );
        }
        public Class getValueClass() {
            return Integer.class;
        }
        public boolean shouldCache() {
            return false;
        }
    };

    // Created after the calculators so that the tag map holds initialized values.
    static {
        instance = new CoreTagFactory();
    }

    /**
     * Shared base for the mobility-file tags. getValue stores a fresh parser in the field and then
     * calls getMobValue, so subclasses should read parser only inside getMobValue; between calls
     * the field holds the last parsed name.
     */
    abstract static private class ParsedMobFileTag implements ICalculatedTag {
        protected MobFileNameParser parser;
        public Object getValue(ISampleData data) {
            String mobName = (String)data.getValue("PDMF1", String.class);
            parser = new MobFileNameParser(mobName);
            return getMobValue(data);
        }
        public Class getValueClass() {
            return String.class;
        }
        public boolean shouldCache() {
            return false;
        }
        protected abstract String getMobValue(ISampleData data);
    }

}
