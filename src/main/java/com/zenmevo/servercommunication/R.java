package com.zenmevo.servercommunication;

public final class R {
}
