package cmdline;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field of an options object as a command-line option "-name". CmdLineParser fills
 * the field according to its type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Option {

	/**
	 * Whether the option takes the next argument as its value.
	 */
	public enum Type { NO_ARGUMENT, REQUIRED_ARGUMENT }

	/** Name of the option, without the dash. */
	String name();

	/** Label of the value, used in the usage text only. */
	String param();

	/**
	 * NO_ARGUMENT sets a boolean field to true; REQUIRED_ARGUMENT always consumes the following
	 * argument.
	 */
	Type type();

	/** Help text. */
	String usage();
}
