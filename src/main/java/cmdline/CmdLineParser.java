package cmdline;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Fills the @Option fields of an options object from the command-line arguments. An option is a
 * single dash and the exact name; a REQUIRED_ARGUMENT option takes the next argument as its value,
 * even if it starts with a dash. boolean fields are set to true, String, double and int fields
 * take the converted value (the last one given wins) and every occurrence of a Vector<String>
 * option appends its value. Options not given keep their initial values.
 */
public class CmdLineParser
{
	public CmdLineParser(Object options, String description) {
		this.options = options;
		this.description = description;
	}

	/**
	 * Throws IllegalArgumentException naming the argument for an unknown option or stray
	 * argument, a missing value or a value that is not a number.
	 */
	@SuppressWarnings("unchecked")
	public void parse(String[] args) throws IllegalAccessException {
		for(int i=0; i<args.length; i++) {
			// find throws IllegalArgumentException for anything that is not "-name" of an option,
			// so a stray value or unknown option stops parsing here.
			Field field = find(args[i]);
			Option option = field.getAnnotation(Option.class);
			// NO_ARGUMENT fields must be boolean; Field.setBoolean throws IllegalArgumentException
			// for any other field type.
			if( option.type() == Option.Type.NO_ARGUMENT ) {
				field.setBoolean(options, true);
				continue;
			}
			// The pre-increment consumes the value so the loop skips it; at the end of args,
			// args[i-1] is the option itself.
			if( ++i == args.length )
				throw new IllegalArgumentException("Option " + args[i-1] + " needs a value.");
			Class<?> type = field.getType();
			try {
				if( type == double.class )
					field.setDouble(options, Double.parseDouble(args[i]));
				else if( type == int.class )
					field.setInt(options, Integer.parseInt(args[i]));
				else if( type == Vector.class )
					((Vector<String>)field.get(options)).add(args[i]);
				else
					field.set(options, args[i]);
			} catch(NumberFormatException e) {
				throw new IllegalArgumentException("Option " + args[i-1] + " expects a number, got '" + args[i] + "'.");
			}
		}
	}

	/**
	 * Prints the description and one line per option, each line prefixed with prefix.
	 */
	public void printUsage(PrintStream out, String prefix) {
		// A null or empty description prints no line.
		if( description != null && !description.equals("") )
			out.println(prefix + description);
		// getFields sees public fields only, inherited ones included; a non-public @Option field
		// is never listed or filled.
		for(Field field : options.getClass().getFields()) {
			Option option = field.getAnnotation(Option.class);
			if( option == null )
				continue;
			String param = option.param().equals("") ? "" : " <" + option.param() + ">";
			out.println(prefix + "  -" + option.name() + param + "\t" + option.usage());
		}
	}

	/**
	 * Prints every option with its current value to System.err, so standard output can carry data.
	 */
	public void printOptions() throws IllegalAccessException {
		for(Field field : options.getClass().getFields()) {
			Option option = field.getAnnotation(Option.class);
			if( option != null )
				System.err.println("-" + option.name() + ": " + field.get(options));
		}
	}

	/**
	 * The annotated field for argument arg, "-name".
	 */
	protected Field find(String arg) {
		for(Field field : options.getClass().getFields()) {
			Option option = field.getAnnotation(Option.class);
			// When two fields share a name, the first one getFields returns wins.
			if( option != null && arg.equals("-" + option.name()) )
				return field;
		}
		throw new IllegalArgumentException("Unknown option: " + arg);
	}

	protected Object options;
	protected String description;
}
