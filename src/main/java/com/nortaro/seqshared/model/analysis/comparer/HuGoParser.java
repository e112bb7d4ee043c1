/*
 * Turns one text code describing a nucleotide or amino-acid change into a Variant, using a
 * character-by-character state machine. parseVariant feeds each character to the State held in the
 * state field, then feeds a trailing space. Each State either records part of the code in shared
 * fields (positions, from/to letters, gathered letters) and moves to the next State, or throws.
 * Whitespace reaching an accepting state calls one of the accept methods, which checks the
 * gathered values and builds the variant with its first position shifted down by the offset. All
 * progress lives in instance fields, so one parser handles one code at a time.
 */
package com.nortaro.seqshared.model.analysis.comparer;

import com.nortaro.seqshared.model.analysis.comparer.variants.AaDeletionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.AaInsertionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.AaSubstitutionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtDeletionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtHetIndelVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtInsertionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtSubstitutionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.Variant;
import com.nortaro.seqshared.model.biology.AASequence;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.biology.peptide.AminoAcid;
import com.nortaro.seqshared.model.biology.peptide.MixedAA;

import java.util.Arrays;

public class HuGoParser {

    /**
     * The State that receives the next character; each State makes its transition by replacing
     * this, and parseVariant resets it to startState.
     */
    private State state;
    /**
     * Result of the last accepting transition; it stays null until an accept method runs, which is
     * how parseVariant detects an incomplete code.
     */
    private Variant variant;
    /**
     * Subtracted from the first position of every built variant; with offset 5, "c.2000A>C" yields
     * a variant at 1995.
     */
    private int offset;
    /**
     * Start and end of the range as read; single-position forms copy position1 into position2 so
     * the range checks see a length of one.
     */
    private int position1, position2;
    /**
     * Set when a position began with '-'; digits build a positive number and the sign is applied
     * once the number ends, so "-12" goes 0, 1, 12 and then -12.
     */
    private boolean position1isNegative, position2isNegative;
    /**
     * Source and target letters of a substitution; on some paths the 'c'/'g' prefix or the 'd'/'i'
     * marker lands here, and '?' means not yet seen.
     */
    private char iubFrom, iubTo;
    /**
     * Letters gathered for deletions, insertions and mixed targets; a 'c' or 'g' prefix stays in
     * here unless a '.' follows it.
     */
    private StringBuffer substring;
    private String description;
    /**
     * True once a code opened with '[', which lets ']' close a deletion or insertion instead of
     * throwing.
     */
    private boolean parsingHimVariant;
    /**
     * Set by the state where that ']' was read, and tells acceptNtHetIndel which plain variant to
     * build.
     */
    private boolean himIsDeletion;


    // Returns null if the code cannot be parsed.
    public Variant parse (final String hugoCode, final int offset)
    {
        // Every failure becomes null, including the wrapped exceptions from parseVariant and
        // runtime ones from the accept methods, so callers cannot tell why a code was rejected.
        try
            { return parseVariant (hugoCode, offset); }
        catch (final Exception ex)
            { return null; }
    }


    /**
     * Runs the machine over the code and returns the built variant, or throws with the code in the
     * message.
     */
    private Variant parseVariant (final String hugoCode,
                                  final int offset)
        throws Exception
    {
        try {
            // Reset first so a machine left partway through a code, or the variant of an earlier
            // code, does not carry over.
            state = startState;
            variant = null;
            this.offset = offset;
            // startState skips leading whitespace. A code with a space inside is read as two
            // codes, and startState clears variant when the second begins, so only the last code's
            // variant can be returned.
            for (int i = 0; i < hugoCode.length(); i++)
                state.parse (hugoCode.charAt (i));
            // The appended space marks the end: only whitespace makes an accepting state call its
            // accept method, so without it a complete code would leave variant null. Every other
            // state throws on this space, so a code that stops partway fails.
            state.parse (' ');
        }
        catch (final Exception e)
            { throw new Exception ("Unable to parse HuGo code = " + hugoCode + ": " + e); }

        // Reached for an empty or all-whitespace code, because startState stays idle on the end
        // marker.
        if (variant == null)
            throw new Exception ("Unable to parse HuGo code = " + hugoCode);

        return variant;
    }


    /**
     * Demonstration that runs the parser over sample codes with offset 5 and prints each result or
     * exception. It calls parseVariant rather than parse, so rejected codes show their reason
     * instead of null.
     */
    public static void main (final String [] args)
    {
        final HuGoParser hugoParser = new HuGoParser();
        final int offset = 5;
        final String changes = " 1997G>T c.2000A>C";
        final String deletions = " g.1997delT g.1997-1999del c.1997-1999delTTC";
        final String insertions = " c.1997-1998insT g.2000-2001insTG";
        final String aminos = " Y97S C97del CC97-98del T97-98ins G97d SQR105-106ins";
        final String cAndg = " g.7d>c g7d g7del c.7d>c c7d c7del";
        final String moreCG = " cc97-98del cg97-98del gc97-98del gg97-98del";
        final String badNts = " c.7d>e g.7d>e 1997GGG>TGG 1997delTTC 1997-1999delTTCT" +
            " 1991-1993insTTT";
        final String badAminos = " C97delete TT97del T97-98del T97-99ins";
        // Each group begins with a space, so joining them keeps the codes apart for the whitespace
        // split below.
        final String hugoStrings = changes + deletions + insertions + aminos + cAndg + moreCG + badNts + badAminos;
        final int n = hugoStrings.length();
        for (int i = 0; i < n;)
            {
            // i skips blanks, then j marks the start of the token and i runs to its end.
            while ((i < n) && Character.isWhitespace (hugoStrings.charAt (i)))
                i++;
            final int j = i;
            while ((i < n) && !Character.isWhitespace (hugoStrings.charAt (i)))
                i++;
            try
                {
                final Variant variant = hugoParser.parseVariant (hugoStrings.substring (j, i), offset);
                System.out.print (hugoStrings.substring (j, i) + " -> " + variant.toHuGo (offset));
                System.out.println (" (" + variant + ')');
                }
            catch (final Exception e)
                { System.out.println (e); }
            }
    }


    /**
     * Entry state. Whitespace keeps the machine idle. Any other character starts a new code,
     * clears every shared field, and picks a branch: a 'c' or 'g' prefix, a digit or '-' for a
     * bare nucleotide position, another letter for an amino-acid code, or '[' for the bracketed
     * form.
     */
    private State startState = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isWhitespace (c))
                    {
                    state = startState;
                    return;
                    }

                // Cleared here rather than in parseVariant so each code in a whitespace-separated
                // run starts from blank values.
                variant = null;
                position1 = position2 = -1;
                iubFrom = iubTo = '?';
                substring = new StringBuffer();
                description = "";
                parsingHimVariant = false;
                himIsDeletion = false;
                position1isNegative = position2isNegative = false;
                // These prefix tests come before isMonomer, which also accepts 'c' and 'g', so a
                // leading lowercase c or g is always first read as a prefix; nt1 may still turn it
                // into an amino-acid code.
                if (c == 'c')
                    {
                    description = "cDNA";
                    iubFrom = c;
                    substring.append (c);
                    state = nt1;
                    }
                else if (c == 'g')
                    {
                    description = "Genomic";
                    iubFrom = c;
                    substring.append (c);
                    state = nt1;
                    }
                else if (Character.isDigit (c))
                    {
                    position1 = c - '0';
                    state = nt3;
                    }
                else if (c == '-')
                    {
                    // Tested before isMonomer, which also accepts '-', so a leading '-' starts a
                    // negative position such as "-12A>G" rather than an amino-acid letter.
                    position1 = 0;
                    position1isNegative = true;
                    state = nt3;
                    }
                else if (isMonomer (c))
                    {
                    iubFrom = c;
                    substring.append (c);
                    state = aa1;
                    }
                else if (c == '[')
                    state = nt16;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows a 'c' or 'g' prefix. A letter or digit sends the code to the amino-acid states with
     * the prefix already in substring and iubFrom, so "cc97-98del" becomes a two-residue deletion
     * of "cc" and "g7del" a one-residue deletion of "g".
     */
    private State nt1 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == '.')
                    {
                    // Drops the prefix so that only the bases after the position are gathered.
                    substring = new StringBuffer();
                    state = nt2;
                    }
                else if (isMonomer (c))
                    {
                    // An amino acid one-letter code. :-( 
                    substring.append (c);
                    state = aa1;
                    }
                else if (Character.isDigit (c))
                    {
                    // A mangled version of an amino acid range. :-| 
                    position1 = c - '0';
                    state = aa3;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows "c." or "g."; only a digit may start the position here, so a negative position is
     * accepted only without a prefix or inside '['.
     */
    private State nt2 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isDigit (c))
                    {
                    position1 = c - '0';
                    state = nt3;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Reads the rest of the first nucleotide position and branches on the character that ends it:
     * '-' or '^' to a range end, 'd' to a one-position deletion or a "d>" substitution, any other
     * letter to a substitution source.
     */
    private State nt3 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isDigit (c))
                    {
                    position1 = 10 * position1 + c - '0';
                    state = nt3;
                    }
                else if ((c == '-') || (c == '^'))
                    {
                    // '-' is tested before isMonomer, so after digits it always separates the
                    // range and is never read as a base letter.
                    if (position1isNegative)
                        position1 = -position1;
                    state = nt5;
                    }
                else if ((c == 'd') || (c == 'D'))
                    {
                    // This test precedes isMonomer, so a source letter d or D always goes to nt6,
                    // which accepts both "7del" and "7d>c".
                    iubFrom = c;
                    if (position1isNegative)
                        position1 = -position1;
                    // A one-position deletion such as "1997delT" becomes the range 1997-1997,
                    // which the length check in acceptNtDeletion relies on.
                    position2 = position1;
                    state = nt6;
                    }
                else if (isMonomer (c))
                    {
                    iubFrom = c;
                    if (position1isNegative)
                        position1 = -position1;
                    state = nt4;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows a source base; only '>' may come next, so "1997GGG>TGG" throws here on its second G.
     */
    private State nt4 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == '>')
                    state = nt7;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * First character of the range end; a leading '-' marks it negative, as in startState.
     */
    private State nt5 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isDigit (c))
                    {
                    position2 = c - '0';
                    state = nt8;
                    }
                else if (c == '-')
                    {
                    position2 = 0;
                    position2isNegative = true;
                    state = nt8;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows "<pos>d": 'e' continues to "del", while '>' makes d the source of a substitution.
     */
    private State nt6 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'e') || (c == 'E'))
                    state = nt12;
                else if (c == '>')
                    state = nt7;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Takes the target letter of a substitution; any letter, '?', '*' or '-' is allowed, and
     * acceptNtSubstitution checks it later through MonomerFactory.
     */
    private State nt7 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (isMonomer (c))
                    {
                    iubTo = c;
                    state = nt9;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Reads the rest of the range end, applies its sign, then branches to "ins" or "del".
     */
    private State nt8 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isDigit (c))
                    {
                    position2 = 10 * position2 + c - '0';
                    state = nt8;
                    }
                else if ((c == 'i') || (c == 'I'))
                    {
                    if (position2isNegative)
                        position2 = -position2;
                    state = nt11;
                    }
                else if ((c == 'd') || (c == 'D'))
                    {
                    if (position2isNegative)
                        position2 = -position2;
                    state = nt10;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Accepting state for a single-base substitution; only the end of the code may follow the
     * target letter.
     */
    private State nt9 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isWhitespace (c))
                    {
                    acceptNtSubstitution();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * After a range only the full word "del" may follow, and unlike nt6 there is no "d>" form.
     */
    private State nt10 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'e') || (c == 'E'))
                    state = nt12;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * nt11 and nt13 spell "ins", and each letter may be upper or lower case.
     */
    private State nt11 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'n') || (c == 'N'))
                    state = nt13;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State nt12 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'l') || (c == 'L'))
                    state = nt14;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State nt13 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 's') || (c == 'S'))
                    state = nt15;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Gathers the deleted bases after "del". There may be none, and then acceptNtDeletion fills
     * the range with '?'. Inside brackets, ']' ends the deletion half.
     */
    private State nt14 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (isMonomer (c))
                    {
                    substring.append (c);
                    state = nt14;
                    }
                else if (Character.isWhitespace (c))
                    {
                    acceptNtDeletion();
                    state = startState;
                    }
                else if ((c == ']') && parsingHimVariant)
                    {
                    himIsDeletion = true;
                    state = nt17;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Gathers inserted bases like nt14 does; inside brackets ']' marks the insertion half.
     */
    private State nt15 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (isMonomer (c))
                    {
                    substring.append (c);
                    state = nt15;
                    }
                else if (Character.isWhitespace (c))
                    {
                    acceptNtInsertion();
                    state = startState;
                    }
                else if ((c == ']') && parsingHimVariant)
                    {
                    himIsDeletion = false;
                    state = nt17;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows '['. It works like the digit and '-' branches of startState but flags the bracketed
     * form, and only a nucleotide position without a prefix may follow.
     */
    private State nt16 = new State() {
            public void parse (final char c)
                throws Exception
                {
                parsingHimVariant = true;
                if (Character.isDigit (c))
                    {
                    position1 = c - '0';
                    state = nt3;
                    }
                else if (c == '-')
                    {
                    position1 = 0;
                    position1isNegative = true;
                    state = nt3;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * nt17, nt18, nt21, nt19 and nt20 require the literal tail "+[=]" after the first bracket, so
     * a full code reads "[1997delT]+[=]"; the second bracket must hold exactly '='.
     */
    private State nt17 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == '+')
                    state = nt18;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State nt18 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == '[')
                    state = nt21;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State nt19 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == ']')
                    state = nt20;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Accepting state of the bracketed form; whitespace after "+[=]" builds the wrapped variant.
     */
    private State nt20 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isWhitespace (c))
                    {
                    acceptNtHetIndel();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State nt21 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == '=')
                    state = nt19;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Gathers the leading amino-acid letters until a digit starts the position; iubFrom keeps only
     * the first letter, while substring keeps all of them.
     */
    private State aa1 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (isMonomer (c))
                    {
                    substring.append (c);
                    state = aa1;
                    }
                else if (Character.isDigit (c))
                    {
                    position1 = c - '0';
                    state = aa3;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa3 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isDigit (c))
                    {
                    position1 = 10 * position1 + c - '0';
                    state = aa3;
                    }
                else if ((c == '-') || (c == '^'))
                    state = aa5;
                else if ((c == 'd') || (c == 'D'))
                    {
                    iubTo = c;
                    // A one-position deletion such as "C97del" becomes the range 97-97.
                    position2 = position1;
                    state = aa6;
                    }
                else if ((c == 'i') || (c == 'I'))
                    {
                    iubTo = c;
                    state = aa7;
                    }
                else if (isMonomer (c))
                    {
                    iubTo = c;
                    state = aa4;
                    }
                else if (c == '[')
                    state = aa16;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa4 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isWhitespace (c))
                    {
                    acceptAASubstitution();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Second position of an amino-acid range; unlike nt5, no '-' sign is accepted here.
     */
    private State aa5 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isDigit (c))
                    {
                    position2 = c - '0';
                    state = aa8;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows "<pos>d": whitespace makes a substitution with 'd' as target, while 'e' continues to
     * "del".
     */
    private State aa6 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'e') || (c == 'E'))
                    state = aa12;
                else if (Character.isWhitespace (c))
                    {
                    acceptAASubstitution();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows "<pos>i": whitespace makes a substitution with 'i' as target; only a lowercase 'n'
     * continues to "ins" here, while aa11 takes either case.
     */
    private State aa7 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == 'n')
                    state = aa13;
                else if (Character.isWhitespace (c))
                    {
                    acceptAASubstitution();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Reads the range end, then "ins" or "del". No letters follow the keyword in the amino-acid
     * form, so the residues are the letters read before the position.
     */
    private State aa8 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isDigit (c))
                    {
                    position2 = 10 * position2 + c - '0';
                    state = aa8;
                    }
                else if ((c == 'i') || (c == 'I'))
                    state = aa11;
                else if ((c == 'd') || (c == 'D'))
                    state = aa10;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa10 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'e') || (c == 'E'))
                    state = aa12;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa11 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'n') || (c == 'N'))
                    state = aa13;
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * aa12 and aa14 require "del" to end the code, so "C97delete" throws on the 'e' after 'l'.
     */
    private State aa12 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 'l') || (c == 'L'))
                    state = aa14;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa13 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if ((c == 's') || (c == 'S'))
                    state = aa15;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa14 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isWhitespace (c))
                    {
                    acceptAADeletion();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa15 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isWhitespace (c))
                    {
                    acceptAAInsertion();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Follows '[' in an amino-acid code such as "Y97[S,T]". It clears the source letters from
     * substring so that it holds only the listed targets, while iubFrom keeps the source.
     */
    private State aa16 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (isMonomer (c))
                    {
                    substring.delete (0, substring.length());
                    substring.append (c);
                    state = aa17;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * aa17 and aa18 alternate: a letter must follow each ',' and ']' closes the list, so "[S,T]"
     * gathers "ST", while "[S,]" and "[]" throw.
     */
    private State aa17 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (c == ',')
                    state = aa18;
                else if (c == ']')
                    state = aa19;
                else
                    throw new Exception ("character = " + c);
                }
        };


    private State aa18 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (isMonomer (c))
                    {
                    substring.append (c);
                    state = aa17;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Accepting state for the bracketed list of target letters.
     */
    private State aa19 = new State() {
            public void parse (final char c)
                throws Exception
                {
                if (Character.isWhitespace (c))
                    {
                    acceptMixedAaSubstitution();
                    state = startState;
                    }
                else
                    throw new Exception ("character = " + c);
                }
        };


    /**
     * Builds an amino-acid deletion from the letters gathered before the position, which on the
     * prefix path include the 'c' or 'g'.
     */
    private void acceptAADeletion()
        throws Exception
        {
        // The letter count must equal the range length, so "CC97-98del" passes (two letters, two
        // positions) and "TT97del" throws (two letters, one position).
        if (position2 - position1 + 1 != substring.length())
            throw new Exception ("Substring (" + substring + ") does not fit in range " + position1 + '-' + position2);
        // Each letter becomes its own single-member MixedAA in the deleted sequence.
        final int n = substring.length();
        final AASequence subseq = new AASequence (n);
        for (int i = 0; i < n; i++)
            {
            final MixedAA aa = new MixedAA();
            aa.add (new AminoAcid (substring.charAt (i), null));
            subseq.add (aa);
            }

        variant = new AaDeletionVariant (position1 - offset, subseq);
        }


    /**
     * An insertion sits between two adjacent positions, so the range must be i to i+1.
     * "SQR105-106ins" inserts three residues at 105 minus offset, while "T97-99ins" throws; the
     * letter count is not tied to the range here.
     */
    private void acceptAAInsertion()
        throws Exception
        {
        if (position2 != position1 + 1)
            throw new Exception ("Insertion range (" + position1 + ", " + position2 + ") " +
                "must be of the form (i,i+1)");

        final int n = substring.length();
        final AASequence subseq = new AASequence (n);
        for (int i = 0; i < n; i++)
            {
            final MixedAA aa = new MixedAA();
            aa.add (new AminoAcid (substring.charAt (i), null));
            subseq.add (aa);
            }

        variant = new AaInsertionVariant (position1 - offset, subseq);
        }


    /**
     * Builds a one-residue change from iubFrom to iubTo; aa6 and aa7 also call it, and then the
     * target is the 'd' or 'i' that was read.
     */
    private void acceptAASubstitution()
        {
        final MixedAA from = new MixedAA();
        from.add (new AminoAcid (iubFrom, null));
        final MixedAA to = new MixedAA();
        to.add (new AminoAcid (iubTo, null));

        variant = new AaSubstitutionVariant (position1 - offset, from, to);
        }


    /**
     * The source stays a single residue, while the target collects every listed letter, so
     * "Y97[S,T]" gives source Y and a target holding S and T.
     */
    private void acceptMixedAaSubstitution()
        {
        final MixedAA from = new MixedAA();
        from.add (new AminoAcid (iubFrom, null));
        final MixedAA to = new MixedAA();
        for (int i = 0; i < substring.length(); i++)
            to.add (new AminoAcid (substring.charAt (i), null));

        variant = new AaSubstitutionVariant (position1 - offset, from, to);
        }


    /**
     * With no letters after "del", the deleted bases are unknown, so a '?' sequence sized to the
     * range is built: "g.1997-1999del" gives "???". A range whose end precedes its start makes the
     * array length negative and throws.
     */
    private void acceptNtDeletion()
        throws Exception
        {
        final NtSequence subseq;
        if (substring.length() > 0)
            {
            // Given letters must match the range length, so "c.1997-1999delTTC" passes and
            // "1997-1999delTTCT" throws.
            if (position2 - position1 + 1 != substring.length())
                throw new Exception ("Substring (" + substring + ") does not fit in range " + position1 + '-' + position2);
            subseq = new NtSequence (substring.toString());
            }
        else
            {
            final char [] unknown = new char [position2 - position1 + 1];
            Arrays.fill (unknown, '?');
            subseq = new NtSequence (new String (unknown));
            }

        variant = new NtDeletionVariant (position1 - offset, subseq);
        }


    /**
     * Uses the same adjacency rule as acceptAAInsertion, so "c.1997-1998insT" passes and
     * "1991-1993insTTT" throws.
     */
    private void acceptNtInsertion()
        throws Exception
        {
        if (position2 != position1 + 1)
            throw new Exception ("Insertion range (" + position1 + ", " + position2 + ") " +
                "must be of the form (i,i+1)");

        final NtSequence subseq = new NtSequence (substring.toString());
        variant = new NtInsertionVariant (position1 - offset, subseq);
        }


    /**
     * MonomerFactory converts both letters to nucleotide codes; a letter it rejects throws
     * InvalidIubCodeException, which parse turns into null.
     */
    private void acceptNtSubstitution()
        throws InvalidIubCodeException
        {
        final MixedNt from = MonomerFactory.getMixedNt (iubFrom);
        final MixedNt to = MonomerFactory.getMixedNt (iubTo);

        variant = new NtSubstitutionVariant (position1 - offset, from, to);
        }

    /**
     * Builds the plain deletion or insertion from the bracket contents first and then wraps it, so
     * the range checks of those methods apply inside brackets too.
     */
    private void acceptNtHetIndel()
        throws Exception
        {
        if (himIsDeletion)
            acceptNtDeletion();
        else
            acceptNtInsertion();

        variant = new NtHetIndelVariant (variant);
        }


    /**
     * Accepts any letter, plus '?', '*' and '-'. Because '-' counts, every state that reads '-' as
     * a range separator or sign tests for it before calling this.
     */
    private boolean isMonomer (final char c)
        {
        return (Character.isLetter (c) || (c == '?') || (c == '*') || (c == '-'));
        }


    //
    // Inner classes
    //

    private interface State
        { void parse (char c) throws Exception; }

}
