package com.nortaro.seqshared.io.abif.tags;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chemistry and polymer from a mobility file name: "KB_3730_POP7_BDTv3.mob" gives BDTv3 and POP7,
 * "DT3730POP7{BD}v1.mob" gives BDv1 and POP7. What a name does not tell (or a null name) is null.
 */
public class MobFileNameParser
{
    private static final Pattern POLYMER = Pattern.compile("POP\\d+");
    private static final Pattern BRACED_CHEMISTRY = Pattern.compile("\\{([^}]*)\\}([^._]*)");
    private static final Pattern LAST_FIELD_CHEMISTRY = Pattern.compile("_([^_.]+)(\\.[^_]*)?$");

    private String chemistry = null;
    private String polymer = null;

    public MobFileNameParser(String mobilityFileName)
    {
        if(mobilityFileName == null)
        {
            return;
        }
        Matcher polymerMatch = POLYMER.matcher(mobilityFileName);
        if(polymerMatch.find())
        {
            polymer = polymerMatch.group();
        }
        Matcher braced = BRACED_CHEMISTRY.matcher(mobilityFileName);
        Matcher lastField = LAST_FIELD_CHEMISTRY.matcher(mobilityFileName);
        if(braced.find())
        {
            chemistry = braced.group(1) + braced.group(2);
        }
        else if(lastField.find())
        {
            chemistry = lastField.group(1);
        }
    }

    public String getChemistry()
    {
        return chemistry;
    }

    public String getPolymer()
    {
        return polymer;
    }
}
