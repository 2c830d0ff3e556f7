package com.galsatia.jrc;

import com.galsatia.io.ATStringConverter;

/**
 * This class manages the response of an AT command module.
 * It allows to write the response line per line. For each
 * line the command prefix can be specified. Furthermore, this
 * class supports to terminate response lines.
 * <P>
 * Furthermore, this class reads the configuration options of
 * the result code. That are the Q and V setting.
 */
public class JRC_ResponseBuffer
{
    /** initial capacity of the response line buffer */
    public static final int JRC_MAX_PRINT_LINE_LENGTH = 1050;

    /** default value of S4 (line feed) */
    public static final int XRC_CurrentREGISTERS4 = 10;

    /** default value of S3 (carriage return) */
    public static final int XRC_CurrentREGISTERS3 = 13;

    /**
     * The current response line
     */
    private StringBuffer m_rspStrBuf;

    /**
     * number of parameters there are in the current
     * response line.
     */
    private int m_curParamCount;

    /**
     * The result code will be stored until all
     * information is available based on which it
     * can be sent.
     */
    private JRC_FinalResultCode m_resultCode;

    /** true until the first response line has been started */
    private boolean m_firstLine;


    /** a space has to be written before the first parameter */
    private boolean m_spaceBeforeFirstParm;

    /** the command prefix of the current line has been handled */
    private boolean m_cmdPrefixRegarded;

    /** logger of the response buffer */
    private JRC_Log m_log;

    private static class TestCommandOutputParameterNumericValue extends JRC_ParameterNumeric
    {
        private boolean m_usesHexFormat;
        private final JRC_ResponseBuffer owner;

        protected TestCommandOutputParameterNumericValue( JRC_ResponseBuffer owner, boolean usesHexFormat )
        {
            super( null, /* no command */
                   0, null);

            this.owner = owner;

            m_usesHexFormat = usesHexFormat;
        }

        public boolean inputUsesHexFormat()
        {
            return m_usesHexFormat;
        }
    }

    private static class TestCommandOutputParameterStringValue extends JRC_ParameterString
    {
        private final JRC_ResponseBuffer owner;
        private boolean m_cscs;

        public TestCommandOutputParameterStringValue( JRC_ResponseBuffer owner, boolean cscs )
        {
            super( null, /* no command */
                   0, null);

            this.owner = owner;

            m_cscs = cscs;
        }

        public boolean dependsOnAtPlusCscs()
        {
            return m_cscs;
        }
    }

    /**
     * Creates a response buffer.
     */
    public JRC_ResponseBuffer()
    {
        m_log = JRC_Log.getLogger("jrc.rspbuf");

        m_rspStrBuf = new StringBuffer(JRC_ResponseBuffer.JRC_MAX_PRINT_LINE_LENGTH);
        m_curParamCount = 0;

        m_resultCode = null;

        m_firstLine = true;
        m_spaceBeforeFirstParm = false;
        m_cmdPrefixRegarded = false;
    }


    /**
     * Returns the current response line.
     * @return string buffer holding the current response
     */
    StringBuffer getRspStrBuf()
    {
        return m_rspStrBuf;
    }


    /**
     * Deletes any information of the current response line.
     */
    void resetLine()
    {
        int len = m_rspStrBuf.length();

        if (len > 0)
        {
            // delete keeps the buffer and its capacity.
            m_rspStrBuf.delete(0, len);
        }

        m_cmdPrefixRegarded = false;
        m_curParamCount = 0;
    }


    /**
     * Deletes all information from the response buffer.
     */
    void reset()
    {
        resetLine();
        m_resultCode = null;
        // After a full reset, the next response again starts with the long-format empty line.
        m_firstLine = true;
    }

    private void putSpaceBeforeFirstParameter()
    {
        if (m_spaceBeforeFirstParm)
        {
            m_rspStrBuf.append(' ');
            m_spaceBeforeFirstParm = false;
        }
    }

    /**
     * Append an output parameter list to the response line.
     *
     * @param parms           output parameter to be added. Filled entries in the list have
     *                        a field non equal to null.
     * @param atCmdPrefix     the command which is resposible for this output
     *
     */
    private void putOutputParameterList( JRC_Context context, String atCmdPrefix, JRC_Parameter parms[])
    {
        putOutputParameterList( context, atCmdPrefix, parms, false );
    }

    /** hook to optimize the returned ranges; the list is currently returned unchanged. */
    private JRC_RangeListNumeric optimizeTestCommandOutputRangeNumeric( JRC_RangeListNumeric rangeListNumeric)
    {
        return rangeListNumeric;
    }

    /**
     * Add a list of parameter values defined by the string parameter,
     * optionally enclosed in brackets.
     */
    private void putTestCommandOutputParameterStringValues( JRC_Context context, JRC_ParameterString pParm, boolean curBrackets, boolean curMinLen1 )
    {
        JRC_RangeListString rl;
        rl = pParm.getRangeList();
        new JRC_Assert().assertNotNull(rl);
        String values[] = rl.getRangeData();

        if(curBrackets)
        {
            m_rspStrBuf.append( '(' );
        }

        for ( int i = 0; i < values.length; i++ )
        {
            TestCommandOutputParameterStringValue stringParm;
            // A per-value wrapper carries the +CSCS dependency of pParm, so listed string values
            // get the same UCS2 conversion as real output.
            stringParm = new TestCommandOutputParameterStringValue( this, pParm.dependsOnAtPlusCscs());

            if (i > 0)
            {
                if ( curMinLen1 )
                {
                    // With the connector flag set, values are joined by hyphens instead of commas,
                    // e.g. ["a","b"] gives "a-b".
                    m_rspStrBuf.append( '-' );

                    /* only set, if
                       - hyphens are used in ranges
                       - before this element one already printed
                     */
                }
                else {
                    m_rspStrBuf.append( ',' );
                }
            }

            stringParm.setCurValue(context, values[i]);
            putStringParameter(context, stringParm);
        }

        if(curBrackets)
        {
            m_rspStrBuf.append( ')' );
        }
    }

    /**
     * Add a set of parameter values defined by the parameter, which
     * must be either a string or a numeric parameter.
     */
    private void putTestCommandOutputParameterValues( JRC_Context context, JRC_Parameter p, boolean curBrackets, boolean curMinLen1 )
    {
        try
        {
            /*
             * String parameters are tried first; numeric ones are
             * handled below.
             */
            putTestCommandOutputParameterStringValues( context, (JRC_ParameterString)p, curBrackets, curMinLen1);
        }
        catch (ClassCastException ccex)
        {
            m_log.debug("it is not a string parameter");
            try
            {
                m_log.debug("check for numeric parameter");
                JRC_ParameterNumeric pParm;
                pParm = (JRC_ParameterNumeric)p;

                JRC_RangeListNumeric rl;
                rl = optimizeTestCommandOutputRangeNumeric(pParm.getRangeList());
                JRC_RangeNumeric ranges[] = rl.getRangeData();

                if(curBrackets)
                {
                    m_rspStrBuf.append( '(' );
                }

                for ( int i = 0; i < ranges.length; i++ )
                {
                    int from = ranges[i].getMinValue();
                    int to = ranges[i].getMaxValue();

                    JRC_ParameterNumeric numericParm;
                    // A fresh value wrapper carries the hex setting of pParm, so range bounds are
                    // formatted the same way as the parameter itself.
                    numericParm = new TestCommandOutputParameterNumericValue( this, pParm.inputUsesHexFormat());

                    if (i > 0)
                    {
                        m_rspStrBuf.append( ',' );
                    }

                    numericParm.setCurValue(context, from);
                    putNumericParameter(context, numericParm);

                    // A max value of Integer.MIN_VALUE marks a single value rather than a range.
                    // So 0..5 prints as "0-5", and a lone 3 prints as "3".
                    if (to != Integer.MIN_VALUE)
                    {
                        /* ranges are always joined by a hyphen,
                         * the connector flag is not considered.
                         */
                        m_rspStrBuf.append( '-' );

                        numericParm.setCurValue(context, to);
                        putNumericParameter(context, numericParm);
                    }
                }

                if(curBrackets)
                {
                    m_rspStrBuf.append( ')' );
                }
            }
            catch (ClassCastException ccex2)
            {
                m_log.debug("it is not a numeric parameter");
                /* impossible */
                new JRC_DevAssert().fail("invalid parameter type");
            }
        }
    }


    /**
     * Add a response parameter list to the current response line.
     *
     * @param parms          - the parameter list to be added
     * @param atCmdPrefix    - the atCmdPrefix to be printed. null means, that no
     *                         prefix shall be printed.
     * @param testCommand    - for the test command, the values are handled in
     *                         a different way compared to the read command, since
     *                         the parameter are listed with their valid settings
     */
    private void putOutputParameterList(   JRC_Context context,
                                String atCmdPrefix,
                                JRC_Parameter parms[],
                                boolean testCommand)
    {
        int numSepAdd = 0;
        boolean params_exist = ((parms != null) && (parms.length > 0)) ? true : false;

        new JRC_Assert().assertTrue(context != null);

        // In the long result format a response starts with an empty line (CR LF). m_firstLine is
        // cleared only in that format here.
        if (m_firstLine)
        {
            JRC_ParameterResultFormatMode fmt;
            fmt  = new JRC_ParameterResultFormatMode();
            if (fmt.getCurrentSetting(context) == JRC_ParameterResultFormatMode.longResultCodeFormat)
            {
                /* in the long format the response starts with an empty line */
                putEOL();
                m_firstLine = false;
            }
        }

        /*
         * The prefix is written only once per response line.
         */
        if (!m_cmdPrefixRegarded)
        {
            if (atCmdPrefix != null)
            {
                putPrefix(context, atCmdPrefix, params_exist);
            }
        }

        // The prefix is marked as handled even when atCmdPrefix is null, so later calls on the
        // same line never print a prefix.
        m_cmdPrefixRegarded = true;

        if(!params_exist)
        {
            return; /* early exit */
        }


        /*
         * putOutputParameterList() is used for responding on
         * 'normal' commands as well as on the test command (+CMD=?).
         * In the latter case not the 'current' parameter values
         * but the valid ranges are written.
         */
        for (int pcnt = 0; pcnt < parms.length; pcnt++)
        {
            boolean curBrackets = true;
            boolean curMinLen1 = false;
            JRC_Parameter curParm;

            curParm = parms[pcnt];

            if (curParm == null)
            {
                // Separators for null (omitted) entries are held back and written only when a
                // later entry is printed. So [a,null,null,d] gives "a,,,d", while [a,null] gives
                // just "a" with no trailing commas.
                if (m_curParamCount > 0)
                {
                    numSepAdd++;
                }
            }
            else {
                // m_curParamCount counts entries across all calls on the same line, and only
                // resetLine clears it. A leading null therefore adds no comma, and a second call
                // on one line continues with a comma.
                if (m_curParamCount > 0)
                {
                    /* first print the separators for the parameters
                     * which have not been printed, then print the
                     * internal separator.
                     */
                    while(numSepAdd > 0)
                    {
                        m_rspStrBuf.append( ',' );
                        numSepAdd--;
                    }

                    // This is the separator between the previously printed entry and this one,
                    // written after any deferred ones.
                    m_rspStrBuf.append( ',' );
                }

                if (testCommand)
                {
                    JRC_TestCommandParameter parmTstCmd;

                    // The space after "+CMD:" is written once, before the first listed parameter.
                    putSpaceBeforeFirstParameter();

                    /* examine the parameter
                     */
                    try
                    {
                        /* read the bracket and connector information
                         */
                        parmTstCmd = (JRC_TestCommandParameter)curParm;
                        m_log.debug("test cmd parameter");

                        curBrackets = parmTstCmd.useBrackets();
                        curMinLen1 = parmTstCmd.useConnector();

                        // A JRC_TestCommandParameter is a wrapper: its bracket and connector flags
                        // are read first, then the inner parameter is printed.
                        curParm = parmTstCmd.getParameter();
                    }
                    catch ( ClassCastException cex )
                    {
                        /* not a test command parameter: the parameter
                         * itself is used with the default settings.
                         */
                    }

                    putTestCommandOutputParameterValues( context, curParm, curBrackets, curMinLen1);
                }
                else {
                    try
                    {
                        // The parameter is printed as a string if the cast works; otherwise it
                        // must be numeric, or the second cast throws.
                        putStringParameter(context, (JRC_ParameterString)curParm);
                    }
                    catch ( ClassCastException cex )
                    {
                        putNumericParameter(context, (JRC_ParameterNumeric)curParm);
                    }
                }
            }

            /* next one */
            m_curParamCount++;
        }
    }


    /**
     * Add the output parameters of the current AT command
     * (message) to the response buffer.
     *
     * @param parms list of parameters which are to be
     *              added
     */
    void putOutputParameterList(JRC_Context context, JRC_Parameter parms[])
    {
        String atCmdPrefix = null;
        JRC_AtCmd curAtCmd;

        curAtCmd = context.getCurrentAtCmd();

        if (curAtCmd != null)
        {

            // Only extended and custom extended commands get their name as a line prefix. If there
            // is no current command, nothing is written at all.
            if (    (curAtCmd instanceof JRC_AtCmd_Extended) ||
                    (curAtCmd instanceof JRC_AtCmd_CustomExtended)
            )
            {
                atCmdPrefix = context.getCurrentAtCmd().getName();
            }
            putOutputParameterList(context, atCmdPrefix, parms);
        }
    }


    /**
     * Add the output parameters of the current AT command
     * (message) to the response buffer. This function is to be used
     * for the test command, since in this case the parameter will
     * be handled in a different way.
     *
     * @param params list of parameters which are to be
     *               added
     */
    void putTestCommandOutputParameterList(JRC_Context context, JRC_Parameter params[])
    {
        String atCmdPrefix = null;
        JRC_AtCmd curAtCmd;

        curAtCmd = context.getCurrentAtCmd();
        if (curAtCmd != null)
        {
            if (    (curAtCmd instanceof JRC_AtCmd_Extended) ||
                    (curAtCmd instanceof JRC_AtCmd_CustomExtended)
            )
            {
                atCmdPrefix = context.getCurrentAtCmd().getName();
            }
            putOutputParameterList(context, atCmdPrefix, params, true);
        }
    }


    /**
     * Add a prefix to the response (typical:
     * each response line starts with the
     * name of the AT command)
     *
     * @param prefix name of the AT command which
     *        to print.
     */
    private void putPrefix(JRC_Context context, String prefix, boolean params_exist)
    {
        m_rspStrBuf.append(prefix);
        if (params_exist)
        {
            m_rspStrBuf.append(":");
            // The colon and the pending space are added only when parameters follow, e.g. "+CMD:
            // 1". Without parameters, only the bare name is written.
            m_spaceBeforeFirstParm = true;
        }
    }


    void putPatchData(JRC_Context context, String data)
    {
        putData(context, data);
    }

    private void putData(JRC_Context context, String data)
    {
        if (m_firstLine)
        {
            JRC_ParameterResultFormatMode fmt;
            fmt  = new JRC_ParameterResultFormatMode();
            if (fmt.getCurrentSetting(context) == JRC_ParameterResultFormatMode.longResultCodeFormat)
            {
                /* in the long format the response starts with an empty line */
                putEOL();
            }
            m_firstLine = false;
        }

        m_rspStrBuf.append(data);
    }


    /**
     * Add a string parameter to the response.
     */
    private void putStringParameter(JRC_Context context, JRC_ParameterString parm)
    {
        String cval;

        new JRC_Assert().assertTrue(context != null);
        new JRC_Assert().assertTrue(parm != null);

        if (parm.isSupportedAsOutputParameter(context))
        {
            cval = parm.getCurValue(context);

            putSpaceBeforeFirstParameter();

            if (parm.isOutputQuoted())
            {
                m_rspStrBuf.append('"');
            }

            if (cval != null)
            {
                JRC_ParameterCharacterMode curCSCS;

                curCSCS = new JRC_ParameterCharacterMode();

                if (parm.dependsOnAtPlusCscs() &&
                    curCSCS.getCurrentSetting(context) == JRC_ParameterCharacterMode.UCS2)
                {
                    String tmp;

                    tmp = ATStringConverter.Java2UCS2Hex(cval);

                    if (tmp != null)
                    {
                        m_rspStrBuf.append(tmp);
                    }
                }
                else
                {
                    int i;
                    String src;

                    try {
                        src = cval;
                    }
                    catch ( IllegalArgumentException ex )
                    {
                        src = null;
                    }

                    if (src != null)
                    {
                        for(i = 0; i < src.length(); i++)
                        {
                            switch(src.charAt(i))
                            {
                                case '\"':      if(parm.areQuotesEscaped())
                                                {
                                                    // An escaped quote is written as backslash plus two
                                                    // hex digits, "\22". This keeps it from closing the
                                                    // quoted value.
                                                    m_rspStrBuf.append("\\22");
                                                }
                                                else {
                                                    m_rspStrBuf.append(src.charAt(i));
                                                }
                                                break;

                                case '\\':      if(parm.areSlashesEscaped())
                                                {
                                                    m_rspStrBuf.append("\\5C");
                                                }
                                                else
                                                {
                                                    m_rspStrBuf.append(src.charAt(i));
                                                }
                                                break;

                                // Control characters below 0x20 are written as a backslash and two
                                // lowercase hex digits, so 0x0A becomes "\0a". The loop pads the
                                // one-digit hex form.
                                default:        if(src.charAt(i) < 0x20)
                                                    {
                                                        String val = null;
                                                        /* unprintable character */
                                                        val = Integer.toHexString(src.charAt(i));

                                                        int numDigits = 0;
                                                        numDigits = (2 - val.length());
                                                        m_rspStrBuf.append('\\');
                                                        while(0 < numDigits)
                                                        {
                                                            m_rspStrBuf.append('0');
                                                            numDigits --;
                                                        }
                                                        /* always written with two hex digits */
                                                        m_rspStrBuf.append(val);
                                                    }
                                                    else if (src.charAt(i) > 0x7f)
                                                    {
                                                        /* characters above 0x7F are not expected */
                                                        new JRC_DevAssert().fail();
                                                        /* just return empty space */
                                                        m_rspStrBuf.append(' ');
                                                    }
                                                    else
                                                    {
                                                        /* no special character, just store it */
                                                        m_rspStrBuf.append(src.charAt(i));
                                                    }
                                                break;
                            }
                        }
                    }
                }
            }
            /* add quotation at the end of the parameter, if required.
             */
            if (parm.isOutputQuoted())
            {
                m_rspStrBuf.append('\"');
            }
        }
    }


    /**
     * Add a numeric parameter to the response.
     */
    private void putNumericParameter(JRC_Context context, JRC_ParameterNumeric parm)
    {
        int cval;

        new JRC_Assert().assertTrue(context != null);
        new JRC_Assert().assertTrue(parm != null);

        if (parm.isSupportedAsOutputParameter(context))
        {
            cval = parm.getCurValue(context);

            putSpaceBeforeFirstParameter();

            if (parm.isOutputQuoted())
            {
                m_rspStrBuf.append('"');
            }

            if (parm.inputUsesHexFormat())
            {
                String val;
                val = Integer.toHexString(cval);
                int i;

                // Hex output is zero-padded to at least four lowercase digits: 0x1F gives "001f".
                // Longer values are not cut, and a negative value gives eight digits, e.g.
                // "ffffffff".
                for (i = 0; i < (4-val.length()); i++)
                {
                    m_rspStrBuf.append('0');
                }

                m_rspStrBuf.append(val);
            }
            else
            {
                m_rspStrBuf.append(Integer.toString(cval));
            }

            if (parm.isOutputQuoted())
            {
                m_rspStrBuf.append('"');
            }
        }
    }

    /**
     * This method terminates a line with CR LF
     * (CR only on the PCTEST platform).
     */
    private void putEOL()
    {
        m_rspStrBuf.append('\r');
        // On the PCTEST platform a line ends with CR only; on all other platforms it ends with CR
        // LF.
        if (! JRC.getInstance().getPlatform().equals("PCTEST"))
        {
            m_rspStrBuf.append('\n');
        }
    }

    /**
     * This method terminates a line with CR only,
     * as used for numeric output.
     */
    private void putCR()
    {
        m_rspStrBuf.append('\r');
    }

    /**
     * This method terminates a line in the given buffer with CR LF
     * (CR only on the PCTEST platform).
     */
    private void putEOL(StringBuffer sb)
    {
        sb.append('\r');
        if (! JRC.getInstance().getPlatform().equals("PCTEST"))
        {
            sb.append('\n');
        }
    }

    /**
     * This method returns true if the parameter String is
     * composed of numbers.
     * Used  for the V0 setting.
     */
    private boolean isNumericCode(String s)
    {
        // An empty string counts as numeric. terminateLine only calls this for a non-empty buffer.
        for(int i= 0; i <s.length(); i++)  if(!Character.isDigit(s.charAt(i))) return(false);
        return(true);
    }



    /**
     * A line is only valid after it has been
     * terminated. This method does terminate the
     * line.
     */
    void terminateLine(JRC_Context context)
    {
        // An empty line is left unterminated, so nothing is written for it.
        if (m_rspStrBuf.length() > 0)
        {
            JRC_ParameterResultFormatMode fmt;
            fmt  = new JRC_ParameterResultFormatMode();
            if (fmt.getCurrentSetting(context) == JRC_ParameterResultFormatMode.longResultCodeFormat)
            {
                putEOL();
            }
            else if(isNumericCode(m_rspStrBuf.toString()))
            {
                putCR();
            }
            else {
                putEOL();
            }
        }
    }

    /**
     * Set the AT response as it will be printed
     * to the response at the end of the AT
     * command execution.
     */
    void setFinalResultCode(JRC_Context context, JRC_FinalResultCode resultCode)
    {
        new JRC_Assert().assertNotNull(context);
        // Only one final result code may be set between resets. A second set fails the dev
        // assertion.
        new JRC_DevAssert().assertNull(m_resultCode);
        m_resultCode = resultCode;
    }


    /**
     * Get the AT response as it will be printed
     * to the response at the end of the AT
     * command execution.
     *
     * @return the final command result or null, if the
     *    response is not yet available.
     */
    JRC_FinalResultCode getFinalResultCode(JRC_Context context)
    {
        new JRC_Assert().assertNotNull(context);
        return m_resultCode;
    }

    /**
     * Return the given final result code encoded
     * in a String.
     */
    String getFinalResultCode(JRC_Context context, JRC_FinalResultCode rc)
    {
        StringBuffer sb;
        sb = new StringBuffer();
        putResultCode(context, sb, rc);
        return sb.toString();
    }


    /**
     * Write the result code to the given buffer according to
     * the Q, V and +CMEE settings.
     */
    private void putResultCode(JRC_Context context, StringBuffer sb, JRC_ResultCodeHelper tresultCode)
    {
        JRC_ParameterResultPresentMode curATQ;
        JRC_ParameterResultFormatMode  curAtVSetting;
        JRC_ParameterErrorMode curCMEESetting;

        curATQ = new JRC_ParameterResultPresentMode().getCurrentSetting(context);
        curAtVSetting = new JRC_ParameterResultFormatMode().getCurrentSetting(context);

        curCMEESetting = new JRC_ParameterErrorMode().getCurrentSetting(context);

        m_log.debug("putResultCode:: buffer="+ sb.toString());

        /*
         * Take care on <resultCodeSuppressed>
         */
        if(curATQ == JRC_ParameterResultPresentMode.resultCodeSuppressed) return;


        if ( curAtVSetting == JRC_ParameterResultFormatMode.longResultCodeFormat)
        {
            // The terminators written in this method go to sb.
            putEOL(sb);

            if(tresultCode.getPrefix() != null) {
                /*
                 * Take care on the +CMEE <errMode>:
                 * disabled: plain ERROR is written.
                 * numeric / verbose: the prefix is followed by the
                 * numeric or the verbose value.
                 */
                if( curCMEESetting == JRC_ParameterErrorMode.disableResultCode)
                {
                    sb.append(JRC_ResultCode.ERROR.getVerboseValue());
                }
                else {
                    sb.append( tresultCode.getPrefix());
                    // A prefixed code is written as prefix plus its numeric value, or prefix plus
                    // its verbose text, depending on +CMEE.
                    if( curCMEESetting == JRC_ParameterErrorMode.enableResultCodeNumeric) {
                        sb.append(tresultCode.getNumericValue());
                    }
                    else {
                        new JRC_DevAssert().assertTrue("unknown +CMEE <errMode> value",
                                                            curCMEESetting ==
                                                            JRC_ParameterErrorMode.enableResultCodeVerbose);
                        sb.append(tresultCode.getVerboseValue());
                    }
                }
            }
            else
            {
                if(tresultCode.getVerboseValue() != null)
                    sb.append(trimLeadingAndTailingS3AndS4Character(tresultCode.getVerboseValue()));

                m_log.debug("[JRC_ResponseBuffer] curAtVSetting:"+ curAtVSetting +
                                 ",VerboseValue:"+tresultCode.getVerboseValue()+ ",after trimed:" +
                                 trimLeadingAndTailingS3AndS4Character(tresultCode.getVerboseValue()));
            }

            m_log.debug( "[JRC_ResponseBuffer] result to be printed:"+sb.toString());

        }
        else {

            new JRC_DevAssert().assertTrue("unknown V <value> value",
                curAtVSetting == JRC_ParameterResultFormatMode.shortResultCodeFormat);

            // In the short format a prefixed code is replaced by ERROR, so it prints as "4".
            if(tresultCode.getPrefix() != null){
                /* in the short format a prefixed result code
                 * is reported as ERROR
                 */
                tresultCode = JRC_ResultCode.ERROR;
            }

            Integer number = tresultCode.getNumericValue();
            // Codes without a numeric value, like ALERTING, fall back to their trimmed verbose
            // text even in the short format.
            if(number != null)
            {
                sb.append(number.toString());
            }
            else
            {
                if(tresultCode.getVerboseValue() != null )
                    sb.append(trimLeadingAndTailingS3AndS4Character(tresultCode.getVerboseValue()));

                m_log.debug("[JRC_ResponseBuffer] curAtVSetting:"+ curAtVSetting +
                                 ",VerboseValue:"+tresultCode.getVerboseValue()+ ",after trimed:" +
                                 trimLeadingAndTailingS3AndS4Character(tresultCode.getVerboseValue()));

            }
        }

        if ( curAtVSetting == JRC_ParameterResultFormatMode.longResultCodeFormat)
        {
            putEOL(sb);
        }
        else if(curAtVSetting == JRC_ParameterResultFormatMode.shortResultCodeFormat){

            sb.append('\r');
        }
    }

    /*
     * Trim the leading and trailing S3 ( <CR> ) and S4 ( <LF> )
     */
    private String trimLeadingAndTailingS3AndS4Character(String resultcode)
    {
        // A null text fails a dev assertion. Callers then append nothing, since they check for
        // null first.
        if(resultcode == null)
        {
            new JRC_DevAssert().fail("resultcode == null");
            return null;
        }

        int begindex=0;
        int endindex = resultcode.length()-1;

        boolean leading=true;
        // Each pass strips at most one CR and then one LF from the front. Passes repeat until
        // neither is found, so "\r\n\r\nOK" becomes "OK".
        while(leading)
        {
            leading=false;
            if(resultcode.startsWith("\r", begindex))
            {
                leading=true;
                begindex+=1;
            }

            if(resultcode.startsWith("\n", begindex))
            {
                leading=true;
                begindex+=1;
            }
        }


        boolean tailing=true;
        // Trailing CR and LF characters are removed in any order. The bound check stops at
        // begindex, so a text of only CR/LF becomes "".
        while(tailing && endindex >= begindex)
        {
            tailing=false;
            if (resultcode.charAt(endindex) == '\r')
            {
                tailing=true;
                endindex-=1;
            }
            else if (resultcode.charAt(endindex) == '\n')
            {
                tailing=true;
                endindex-=1;
            }
        }


        return resultcode.substring(begindex, endindex+1);
    }

    /**
     * Finally print the current result code as given via
     * the method setFinalResultCode.
     */
    void putFinalResultCode(JRC_Context context)
    {
        JRC_FinalResultCode tresultCode;

        new JRC_Assert().assertNotNull(context);
        new JRC_Assert().assertNotNull(m_resultCode);

        // Any unterminated line content is discarded before the final result code is written.
        resetLine();

        tresultCode = m_resultCode;
        m_log.debug("commented putResultCode");
        putResultCode(context, m_rspStrBuf, tresultCode);

    }


    /**
     * Print an intermediate result code.
     * @param helper provide the content of the intermediate result code
     */
    void putIntermediateResultCode(JRC_Context context, JRC_ResultCodeHelper helper)
    {
        new JRC_Assert().assertNotNull(context);

        // An intermediate code also replaces the current line content instead of appending to it.
        resetLine();
        putResultCode(context, m_rspStrBuf, helper);
    }
}
