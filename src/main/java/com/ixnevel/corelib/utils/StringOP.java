/*
 * Splits a string on a single separator character into a raw Vector of substrings, keeping empty
 * pieces.
 */
package com.ixnevel.corelib.utils;

import java.util.Vector;

public class StringOP{

    public static Vector getInput( String sArg, char cSep ){
        Character chTmp = new Character( cSep );
        String sSep = chTmp.toString();
        int iIndex = -1;
        Vector vec = new Vector();
        while( true ){
            int iRet = sArg.indexOf( sSep, iIndex+1 );
            if( iRet == -1 ){
                break;
            }
            vec.addElement( sArg.substring( iIndex+1, iRet ) );
            iIndex = iRet;
        }
        // The text after the last separator is always added, so "a,,b" split on ',' gives ["a",
        // "", "b"] and an empty input gives one empty string.
        vec.addElement( sArg.substring( iIndex+1 ) );
        return  vec;
    }

}
