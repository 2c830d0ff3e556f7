package com.galsatia.jrc;

/**
 * generic context.
 */
public class JRC_GenericContext extends JRC_Context
{
    /**
     * @brief singleton instance
     */
    private static JRC_GenericContext m_GenericContext = new JRC_GenericContext();

    /**
     * @brief Constructor
     */
    private JRC_GenericContext()
    {
    }

    /**
     * @brief get the generic context instance
     * @return generic context instance
     */
    public static JRC_GenericContext getInstance()
    {
        // The instance is created eagerly at class load, so every caller gets the same context and
        // no locking is needed.
        return m_GenericContext;
    }
}
