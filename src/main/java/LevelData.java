/*
 * Reads the text resource for a level number and fills the public fields. Whitespace is dropped
 * and each ';' moves on to the next of eight slots; each slot is then matched by its key prefix,
 * with integers parsed by Integer.parseInt and Gravity and Speed by Fixed.parse into 16.16 fixed
 * point. Start, Direction and Goal each hold two comma-separated integers.
 */
import java.io.IOException;
import java.io.InputStream;

public final class LevelData {

  public int     type      = 0;
  public int     gravity   = 0;
  public int     speed     = 0;
  public int     maxSab    = 0;
  public int		 startX;
  public int 		 startY;
  public int 		 directionX;
  public int			 directionY;
  public int			 goalX;
  public int			 goalY;

  public final void load(int level) {
	InputStream is = this.getClass().getResourceAsStream("/level."+level+".txt");
	int ln=0;
	String[] lines = {"","","","","","","",""}; // There are currently 8 lines in a levels information --hardcoded for now
	try {
	  int content;
	  // Reading is one byte at a time, each cast to a char.
	  while((content = is.read()) != -1) {
		switch(content) {
		case '\n':
		case ' ':
		case '\t':
		case '\r':
		  break;
		case ';':
		  ln = ln + 1;
		  break;
		default: 
		  lines [ln] = lines [ln] + (char) content;
		}
	  }
	  is.close();
	} catch (IOException e) {
	  e.printStackTrace();
	}
	String s;
	String start = "";
	String direction = "";
	String goal = "";
	for (int i = 0; i < lines.length; ++i) {
	  s = lines [i];
	  // A slot without '=' gives indexOf -1, so firstChar is 0 and value is the whole slot.
	  int firstChar = s.indexOf("=") + 1; // first location of character just after "="
	  String value = s.substring(firstChar);
	  // find the value of interest for the current line
	  if (s.indexOf ("Type=") == 0) {
		type = Integer.parseInt(value);
	  }
	  
	  if (s.indexOf ("MaxSAB=") == 0) {
		maxSab = Integer.parseInt(value);
	  }
	  
	  if (s.indexOf ("Gravity=") == 0) {
		gravity = Fixed.parse(value);
	  }
	  
	  if (s.indexOf ("Speed=") == 0) {
		speed = Fixed.parse(value);
	  }
	  
	  if (s.indexOf ("Start=") == 0) {
		start = value;
	  }
	  
	  if (s.indexOf ("Direction=") == 0) {
		direction = value;
	  }
	  
	  if (s.indexOf("Goal=") == 0) {
		goal = value;
	  }
	}
	
	// Each such loop runs at most once because the string is cleared after parsing; "12,34" sets
	// startX to 12 and startY to 34.
	while (start.length() > 0) {
	  int posComma = start.indexOf(",");
	  startX = Integer.parseInt(start.substring(0,posComma));
	  startY = Integer.parseInt(start.substring(posComma+1));
	  start = "";
	}
	
	while (direction.length() > 0) {
	  int posComma = direction.indexOf(",");
	  directionX = Integer.parseInt(direction.substring(0,posComma));
	  directionY = Integer.parseInt(direction.substring(posComma+1));
	  direction = "";
	}

	
	while (goal.length() > 0) {
	  int posComma = goal.indexOf(",");
	  goalX = Integer.parseInt(goal.substring(0,posComma));
	  goalY = Integer.parseInt(goal.substring(posComma+1));
	  goal = "";
	}

  }
}
