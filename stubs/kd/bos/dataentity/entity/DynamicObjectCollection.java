/*
 * Stand-in for the host platform's DynamicObjectCollection: the entry rows of a DynamicObject.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
