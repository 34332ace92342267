/*
 * Wraps StringBuilder text in Markdown fragments: a level-four heading, bold text, and quote lines
 * indented by two, four or six em spaces. It also trims a condition string between spaces. Each
 * wrapper returns a new builder and only appends the argument to it.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

public class MarkDownHelper {
    public static StringBuilder getFourLevel(StringBuilder str){
        // The heading text is preceded by a full-width space and closed with trailing hashes.
        return new StringBuilder("#### \u3000").append(str).append("  ####");
    }

    public static StringBuilder thicker(StringBuilder str){
        return new StringBuilder("**").append(str).append("**");

    }

    public static StringBuilder putTwoSpace(StringBuilder str){
        // The ">" starts a Markdown quote; each &emsp; adds one em-width indent, since plain
        // spaces would be collapsed.
        StringBuilder result = new StringBuilder( ">&emsp;&emsp;");
        return result.append(str);
    }

    public static StringBuilder putFourSpace(StringBuilder str){
        StringBuilder result = new StringBuilder( ">&emsp;&emsp;&emsp;&emsp;");
        return result.append(str);

    }

    public static StringBuilder putSixSpace(StringBuilder str){
        StringBuilder result = new StringBuilder( ">&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;");
        return result.append(str);
    }

    /**
     * Cuts from the first space up to the sixth space counted from the end, keeping the leading
     * space. For "a b c d e f g h", begin is 1 and end is 3, giving " b". With fewer than six
     * spaces, end stays at the last index, so the final character is dropped.
     */
    public static String formatConditon(String str){
        int begin = 0;
        int end = str.length() - 1;
        for(int i = 0; i < str.length(); i++){
            if(str.charAt(i) == ' '){
                begin = i;
                break;
            }
        }
        int count = 0;
        for(int i = str.length() - 1; i>=0; i--){
            if(str.charAt(i) == ' '){
                count++;
                if(count == 6){
                    end = i;
                    break;
                }
            }
        }
        return str.substring(begin,end);
    }
}
