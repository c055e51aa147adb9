package com.zenmevo.servercommunication;

public final class BuildConfig {
    public static final String[] pinHashes = {
            "4e80d829ef8cba48689ec1cab89bea42c3697460",
            "7e3d633455e75ae00be1d89553429176eb66f26f",
            "5cf0b6e6ddd8d71d85102aad50c809753c781af2"};

    public static final String[] apiUrls = {"https://api.shop-pay.example/"};
    public static final String[] webUrls = {
            "http://www.shop-pay.example",
            "https://www.shop-pay.example",
            "https://shop-pay.example/r"};

}
