package au.com.quasavel.OnTapPassenger.model;

/**
 * One help entry: a text, or a link when isLink, with an optional image (0 for none).
 */
public class CustomerCareChild
{
    private String  title;
    private String  content;
    private boolean isLink;
    /**
     * 0 means no image, as 0 is never a valid Android resource id.
     */
    private int     imageContentResId;

    public CustomerCareChild( String title, String content, boolean isLink, int imageContentResId )
    {
        this.title = title;
        this.content = content;
        // When true, content is shown as a link rather than as plain text.
        this.isLink = isLink;
        this.imageContentResId = imageContentResId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }

    public boolean isLink()
    {
        return isLink;
    }

    public int getImageContentResId()
    {
        return imageContentResId;
    }
}
