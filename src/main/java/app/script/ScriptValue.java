/*
 * Holds one script value with a type code and a second Copy field for each value: 0 float, 1
 * boolean, 2 int, 4 string, 5 float array, 6 int array, 7 ref and 8 long. Ints are kept in
 * floatValue, and a ref keeps its text in stringValue. Values come from typed constructors or from
 * a type name and text pair read by parseValue, and most paths give the value field and its Copy
 * twin the same starting value.
 */
package app.script;

import android.graphics.Color;
import android.text.TextUtils;

public class ScriptValue implements Cloneable {
    public long longCopy;
    public long longValue;
    public Object objectCopy;
    public Object objectValue;
    public String stringCopy;
    public String stringValue;
    public int type;
    public boolean boolCopy;
    public boolean boolValue;
    public float floatCopy;
    public float floatValue;
    public float[] floatsCopy;
    public float[] floats;
    public int[] intsCopy;
    public int[] ints;

    public ScriptValue(float f) {
        this.type = 0;
        this.floatValue = f;
        this.floatCopy = f;
    }

    /**
     * Shares floatValue with the float type; only the type code tells them apart.
     */
    public ScriptValue(int i) {
        this.type = 2;
        this.floatValue = i;
        this.floatCopy = i;
    }

    public ScriptValue(String stringVal) {
        this.type = 4;
        this.stringValue = stringVal;
        this.stringCopy = stringVal;
    }

    public ScriptValue(int type, Object objectVal) {
        this.type = type;
        this.objectValue = objectVal;
        this.objectCopy = objectVal;
    }

    public ScriptValue(String rawType, String protoValue) {
        parseValue(rawType, protoValue);
    }

    /**
     * 解析参数
     */
    private void parseValue(String rawType, String protoValue) {
        // An unknown type name without '[' leaves type at its default 0 and no value set;
        // malformed number text throws NumberFormatException.
        if (rawType.equals("float")) {
            this.type = 0;
            this.floatCopy = Float.parseFloat(protoValue);
            this.floatValue = this.floatCopy;

        } else if (rawType.equals("boolean")) {
            this.type = 1;
            this.boolValue = Boolean.parseBoolean(protoValue);
            this.boolCopy = this.boolValue;

        } else if (rawType.equals("int")) {
            this.type = 2;
            this.floatCopy = Float.parseFloat(protoValue);
            this.floatValue = this.floatCopy;

        } else if (rawType.equals("string")) {
            this.type = 4;
            this.stringValue = protoValue;
            this.stringCopy = this.stringValue;

        } else if (rawType.equals("ref")) {
            this.type = 7;
            this.stringValue = protoValue;
            this.stringCopy = this.stringValue;

        } else if (rawType.equals("long")) {
            this.type = 8;
            this.longValue = Long.parseLong(protoValue);
            this.longCopy = this.longValue;

        } else {
            // An optional size sits in the brackets: "float[4]" gives size 4 and base name
            // "float[]", while "float[]" gives size 0 and keeps its name.
            if (rawType.contains("[")) {
                int indexLeft = rawType.indexOf("[");
                int index = rawType.indexOf("]");

                String type = "";
                if (indexLeft + 1 != index) {
                    type = rawType.substring(indexLeft + 1, index);
                }
                String newRawType = rawType.replace(type, "");

                int allocationSize = 0;
                if (type != null && !type.equals("")) {
                    allocationSize = Integer.parseInt(type);
                }

                if (newRawType.equals("float[]")) {
                    this.type = 5;
                    // Empty text leaves an all-zero array of allocationSize.
                    if (!TextUtils.isEmpty(protoValue)) {
                        String[] values = protoValue.split(",");
                        // Without a size the array fits the listed values; with one, "1,2" under
                        // "float[4]" gives 1, 2, 0, 0.
                        if (allocationSize <= 0) {
                            allocationSize = values.length;
                        }
                        this.floats = new float[allocationSize];
                        this.floatsCopy = new float[allocationSize];
                        for (int i = 0; i < values.length; i++) {
                            this.floats[i] = Float.parseFloat(values[i]);
                            this.floatsCopy[i] = this.floats[i];
                        }
                    } else {
                        this.floats = new float[allocationSize];
                        this.floatsCopy = new float[allocationSize];
                    }

                } else if (newRawType.equals("int[]")) {
                    this.type = 6;
                    if (!TextUtils.isEmpty(protoValue)) {
                        // Int array length comes from the listed values, so a bracketed size
                        // counts only for empty text.
                        String[] arrValues = protoValue.split(",");
                        this.ints = new int[arrValues.length];
                        this.intsCopy = new int[arrValues.length];
                        for (int i = 0; i < arrValues.length; i++) {
                            // Hex entries go through Color.parseColor, so "0xFF0000" becomes
                            // "#FF0000" and then an opaque red ARGB int.
                            if (arrValues[i].startsWith("0x")) {
                                arrValues[i] = arrValues[i].replace("0x", "#");
                                this.ints[i] = Color.parseColor(arrValues[i]);
                                this.intsCopy[i] = this.ints[i];
                            } else {
                                this.ints[i] = Integer.parseInt(arrValues[i]);
                                this.intsCopy[i] = this.ints[i];
                            }
                        }
                    } else {
                        this.ints = new int[allocationSize];
                        this.intsCopy = new int[allocationSize];
                    }
                }
            }
        }
    }

    public ScriptValue(boolean boolValue) {
        this.type = 1;
        this.boolValue = boolValue;
        this.boolCopy = boolValue;
    }

    /**
     * floats and floatsCopy refer to the same array here, so a write through one shows in the
     * other.
     */
    public ScriptValue(float[] floatsValue) {
        this.type = 5;
        this.floats = floatsValue;
        this.floatsCopy = floatsValue;
    }

    public ScriptValue(int[] intsValue) {
        this.type = 6;
        // Only ints is set; intsCopy stays null.
        this.ints = intsValue;
    }

    @Override
    public Object clone() {
        try {
            return (ScriptValue) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
