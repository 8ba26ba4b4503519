/*
 * Classifies a lock by its model string with exact, case-sensitive matches; a null lock_type
 * throws a NullPointerException.
 */
package com.drasaren.drasaren_commercial;

public class LockTypeClass {
    public static boolean isIP66 (String lock_type){
            if (lock_type.equals("GT2500")||lock_type.equals("GT2550")||lock_type.equals("GT6200")||lock_type.equals("GT5207")){
                return true;
            }
            return false;
    }
    public static boolean isLOTO (String lock_type){
        if (lock_type.equals("GT5100")||lock_type.equals("GT5107")||lock_type.equals("GT5109")||lock_type.equals("GT5300")){
            return true;
        }
        return false;
    }
    /**
     * This works as a deny-list: any model not named here returns true, including unknown strings.
     * The four models accepted by isLOTO are among the exclusions, so a LOTO lock never reports a
     * master tag.
     */
    public static boolean lockHasMasterTag (String lock_type){
        if (lock_type.equals("GT5100")||lock_type.equals("GT5107")||lock_type.equals("GT5109")||lock_type.equals("GT5300")
            ||lock_type.equals("GT1000")||lock_type.equals("GT2000")||lock_type.equals("GT2002")||lock_type.equals("GT2003")
            ||lock_type.equals("GT3000")||lock_type.equals("GT3002")){
            return false;
        }
        return true;
    }
}
