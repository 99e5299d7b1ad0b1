/*
 * Pairs a keyword with an active flag; the copy constructor falls back to an empty, inactive
 * keyword when given null.
 */
package com.lormeno.mobileapp.components;

/**
 * Useful to check the active state of a keyword
 *
 */
public class KeywordProperty implements Cloneable
{
    public String mKeyword = null;
    public boolean mActive = false;

    public KeywordProperty(KeywordProperty keywordProperty)
    {
        if (keywordProperty != null)
        {
            mKeyword = keywordProperty.mKeyword;
            mActive = keywordProperty.mActive;
        }
        else
        {
            mKeyword = "";
            mActive = false;
        }
    }

    public KeywordProperty(String keyword, boolean active)
    {
        // No checks are made; a null keyword is stored as given.
        mKeyword    = keyword;
        mActive     = active;
    }
}
