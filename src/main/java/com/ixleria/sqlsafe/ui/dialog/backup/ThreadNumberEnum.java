/*
 * Lists the selectable thread counts with their display text; AUTO carries count 0 and the text
 * Auto. Jackson writes a constant as its count and reads one back through getThreadNumberById.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;

public enum ThreadNumberEnum
{
    /**
     * Counts are not consecutive: after 2 they go to 4 and 8, then rise by 4 up to 32.
     */
    AUTO(0, "Auto"), N1 (1, "1"), N2 (2, "2"), N4 (4, "4"), N8(8, "8"), N12 (12, "12"), N16(16, "16"),
    N20(20, "20"), N24(24, "24"), N28(28, "28"), N32(32, "32");

    private String number;

    private int count;
    
    ThreadNumberEnum(int count, String number)
    {
        this.count = count;
        this.number = number;
    }

    public String getNumber()
    {
        return number;
    }

    @JsonValue
    public int getCount()
    {
        return count;
    }
    
    public static List<ThreadNumberEnum> getThreadNumbers()
    {
        return Arrays.asList(ThreadNumberEnum.values());
    }

    @JsonCreator
    public static ThreadNumberEnum getThreadNumberById(int count)
    {

        for(ThreadNumberEnum threadNumber : ThreadNumberEnum.getThreadNumbers())
        {
            if (threadNumber.getCount() == count)
            {
                return threadNumber;
            }
        }
        // A count with no constant, such as 3, falls back to AUTO.
        return ThreadNumberEnum.AUTO;
    }

    public static List<ThreadNumberEnum> valuesAsList()
    {
        return Arrays.asList(ThreadNumberEnum.values());

    }
}
