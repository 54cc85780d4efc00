/*
 * Listener for UrlService.getresponse: the body on success, an error message otherwise.
 */
package prime.james.online.retrofit;

public interface ResponseInterface {
    void onSuccess(String result);

    void onfaild(String result);
}
