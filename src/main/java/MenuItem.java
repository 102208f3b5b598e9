public final class MenuItem {
  
  //---Fields---
  public MenuItem prev;
  public MenuItem next;
  public String label; // Menu item's label
  public String[] values; // Possible values for a menu item
  public int selectedIndex; // Item's selected index (default is 0) 
  public int capacity;
  public boolean enabled;
  
  //---Constructors---
  public MenuItem(String label, String[] values, int capacity) {
	this.label = label;
	this.values = values;
	this.capacity = capacity;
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
