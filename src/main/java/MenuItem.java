public final class MenuItem {
  
  //---Fields---
  public MenuItem child;
  public MenuItem parent;
  public String label; // Menu item's label
  public String[] values; // Possible values for a menu item
  public int selectedIndex; // Item's selected index (default is 0) 
  public int kind;
  public boolean enabled;
  
  //---Constructors---
  public MenuItem(String label, String[] values, int kind) {
	this.label = label;
	this.values = values;
	this.kind = kind;
  }
  
  //---Operations---
  public final int size() {
	return values.length;
  }
  
  public final void setSelectedValue(String value) {
	// Writes into the array passed to the constructor, which is stored, not copied. selectedIndex
	// must be below values.length.
	this.values[selectedIndex] = value;
  }
  
}
