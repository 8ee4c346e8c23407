package network;

/**
 * The content downloader App hands in through AppInjector.setDownloader; nothing calls it yet.
 */
public class ContentDownloader {
}
