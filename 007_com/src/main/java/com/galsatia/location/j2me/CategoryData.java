package com.galsatia.location.j2me;

public class CategoryData
{
	// Native Category data structure. An object of this type is passed to
	// native methods, which access and manipulate its fields.

	// Changing variable names and types will require changes in the native
	// code as well.
    private String category = new String();  // Java allocates the memory

    /**
     * Returns the field as held; it starts empty and only native code fills it in.
     */
    public String getCategory()
    {
        return category;
    }

}
